/*
 * Downloads a JSON file of chat quick words from a server-configured URL, parses it into a
 * MoLiaoQuickWordsBean and serves random picks by gender. The constructor seeds the URL from
 * MmkvStore and from the cached server config. It also registers for ServerConfigChangedEvent, so
 * later changes take the same updateUrl path. Until parsing succeeds, quickWords is null and every
 * query returns false or an empty list.
 */
package app.store;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.evdarex.datacenter.proxy.beans.MoLiaoQuickWordsBean;

import utils.FileStreamWriter;

import org.greenrobot.eventbus.Subscribe;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.ConfigManager;

import app.holder.ServerConfigChangedEvent;

import app.common.MmkvStore;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;


import schedulers.SchedulerProvider;

import functions.Consumers;

import app.api.Logger;
import app.api.MediaTaskManager;

import app.inject.ServiceLocator;

import config.ConfigProvider;

public class MoLiaoQuickWordsManager {
    public static final String TAG = "k0";
    public static MoLiaoQuickWordsManager instance = null;

    public String url;
    public MoLiaoQuickWordsBean quickWords;

    public MoLiaoQuickWordsManager() {
        // The stored URL is applied first, then the server-config URL; if they match, the second
        // call returns early and no second download starts.
        updateUrl(MmkvStore.getDefaultStore().decodeString("data_center_mo_liao_im_quick_words_url"));
        updateUrl(ConfigManager.getInstance().getCachedServerConfig().getData().getImQuickWords());
        ConfigManager.getInstance().getClient().register(this);
    }

    public static MoLiaoQuickWordsManager getInstance() {
        if (instance == null) {
            instance = new MoLiaoQuickWordsManager();
        }
        return instance;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerConfigChanged(ServerConfigChangedEvent event) {
        updateUrl(event.getServerConfig().getData().getImQuickWords());
    }

    /**
     * Equal URLs, including two nulls, are ignored so repeated config events do not restart the
     * download; otherwise the old URL is cleared first so stale words are dropped before the new
     * file arrives.
     */
    public final void updateUrl(String url) {
        if (Objects.equals(this.url, url)) {
            return;
        }

        clearUrl();

        this.url = url;
        startDownload();
    }

    @SuppressLint("CheckResult")
    public final void clearUrl() {
        // With no current URL there is no task to check and nothing stored to remove.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ServiceLocator.get(MediaTaskManager.class)
                .checkExists(url)
                .subscribe(Consumers.empty(),
                        e -> ServiceLocator.get(Logger.class).error(TAG, "removeDownloadByUrl exception.", e));

        // Resetting url, the stored key and quickWords together keeps memory and storage in step
        // until updateUrl assigns the new value.
        url = null;
        MmkvStore.getDefaultStore().remove("data_center_mo_liao_im_quick_words_url");
        quickWords = null;
    }

    @SuppressLint("CheckResult")
    public final void startDownload() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Persisted before downloading so the constructor can resume from this URL on the next
        // start even if the download does not finish.
        MmkvStore.getDefaultStore().putString("data_center_mo_liao_im_quick_words_url", url);
        // The downloader emits a file path; the file is read on the io scheduler and parsed on the
        // main thread, where quickWords is set.
        observeDownload(url).observeOn(SchedulerProvider.io())
                .map(FileStreamWriter::readText)
                .observeOn(SchedulerProvider.mainThread())
                .subscribe((s) -> {
                            parseQuickWords(s);
                        },
                        e -> ServiceLocator.get(Logger.class).error(TAG, "download exception.", e));
    }

    /**
     * Wraps the callback-based MediaTaskManager download in a Single that succeeds with the file's
     * absolute path or fails with the reported error.
     */
    public final Single<String> observeDownload(String url) {
        return Single.<String>create(emitter -> downloadWords(url, emitter));
    }

    private void downloadWords(String url, SingleEmitter<String> emitter) throws Exception {
        ServiceLocator.get(MediaTaskManager.class).startDownload(
                url,
                5,
                false,
                null,
                new MediaTaskManager.TaskFailureListener() {
                    @Override
                    public void onFailed(MediaTaskManager manager, Throwable throwable) {
                        emitter.onError(throwable);
                    }

                    @Override
                    public void onSucceeded(MediaTaskManager manager, String absPath) {
                        emitter.onSuccess(absPath);
                    }
                });
    }

    private void parseQuickWords(String json) throws Exception {
        try {
            // Each "[AppName]" placeholder in the file is replaced with the app name from
            // ConfigProvider before Gson parses the text.
            String content = json.replace("[AppName]", ServiceLocator.get(ConfigProvider.class).getAppName());
            Gson gson = new Gson();
            quickWords = gson.fromJson(content, MoLiaoQuickWordsBean.class);
        } catch (JsonSyntaxException e) {
            // A malformed file leaves the quick words unset
        }
    }

    public boolean hasShortQuickWords(boolean isFemale) {
        if (quickWords == null) {
            return false;
        }
        if (isFemale) {
            return !quickWords.getFemaleShort().isEmpty();
        } else {
            return !quickWords.getMaleShort().isEmpty();
        }
    }

    public boolean hasQuickWords(boolean isFemale) {
        if (quickWords == null) {
            return false;
        }
        if (isFemale) {
            return !quickWords.getFemale().isEmpty();
        } else {
            return !quickWords.getMale().isEmpty();
        }
    }

    /**
     * Copies the list before shuffling so the bean is not reordered, then returns at most count
     * items. For example, 5 words with count 3 give the first 3 of the shuffled copy, and count 8
     * gives all 5. A smaller count returns a subList view of the copy.
     */
    public List<String> getShortQuickWords(int count, boolean isFemale) {
        if (quickWords == null) {
            return Collections.emptyList();
        }
        List<String> shortQuickWords;
        if (isFemale) {
            shortQuickWords = new ArrayList<>(quickWords.getFemaleShort());
        } else {
            shortQuickWords = new ArrayList<>(quickWords.getMaleShort());
        }
        Collections.shuffle(shortQuickWords);
        if (count >= shortQuickWords.size()) {
            return shortQuickWords;
        }

        return shortQuickWords.subList(0, count);
    }

    /**
     * Same selection as getShortQuickWords, applied to the full male or female lists.
     */
    public List<String> getQuickWords(int count, boolean isFemale) {
        if (quickWords == null) {
            return Collections.emptyList();
        }
        List<String> quickWordsList;
        if (isFemale) {
            quickWordsList = new ArrayList<>(quickWords.getFemale());
        } else {
            quickWordsList = new ArrayList<>(quickWords.getMale());
        }
        Collections.shuffle(quickWordsList);
        if (count >= quickWordsList.size()) {
            return quickWordsList;
        }

        return quickWordsList.subList(0, count);
    }
}
