/*
 * Checks text against a sensitive word list whose URL comes from the cached server config. The
 * list is downloaded through MediaTaskManager, parsed as a JSON string array and turned into a
 * trie of nested HashMaps. matchAt walks that trie from one position, and containsWords tries
 * every position. When the URL changes, a new download starts, and checks keep using the old trie
 * until parsing finishes.
 */
package app.common;

import android.annotation.SuppressLint;

import utils.FileStreamWriter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

import util.CommonUtil;

import app.user2.ConfigManager;

import app.holder.ServerConfigChangedEvent;

import app.inject.ServiceLocator;

import app.api.MediaTaskManager;

/**
 * 敏感词过滤
 */
public class SensitiveWordFilter {
    //单例模式
    public static SensitiveWordFilter instance;
    //当前敏感词配置
    public String sensitiveWords;

    //敏感词构成的字典树
    public HashMap<Object, Object> trie = new HashMap<>();
    /**
     * Guards replacing and filling the trie against concurrent matching.
     */
    public final Object lock = new Object();

    public SensitiveWordFilter() {
        String sensitiveWords = ConfigManager.getInstance().getCachedServerConfig().getData().getSensitiveWords();
        this.sensitiveWords = sensitiveWords;
        if (sensitiveWords != null) {
            fetchWords(sensitiveWords);
        }
        // Registers for ServerConfigChangedEvent so later URL changes reload the words.
        ConfigManager.getInstance().getClient().register(this);
    }

    public static SensitiveWordFilter getInstance() {
        if (instance == null) {
            instance = new SensitiveWordFilter();
        }
        return instance;
    }


    /**
     * 更新敏感词
     */
    public final void fetchWords(String url) {
        // Failures are ignored, leaving the current trie in place; success parses the downloaded
        // file.
        ServiceLocator.get(MediaTaskManager.class).startDownload(
                url,
                5,
                false,
                null,
                new MediaTaskManager.TaskFailureListener() {
                    @Override
                    public void onFailed(MediaTaskManager task, Throwable err) {

                    }

                    @Override
                    public void onSucceeded(MediaTaskManager task, String path) {
                        parseWords(path);
                    }
                });
    }


    /**
     * 用敏感词集合构建字典树
     */
    public final void buildTrie(Set<String> sensitiveWords) {
        synchronized (lock) {
            // The new trie is assigned and filled under the lock, so matchAt never sees it half
            // built.
            trie = new HashMap<>(sensitiveWords.size());
            for (String word : sensitiveWords) {
                //基点trie
                Map baseMap = trie;
                for (int j = 0; j < word.length(); j++) {
                    //得到字表char = zi
                    char zi = word.charAt(j);
                    Object ziObj = baseMap.get(zi);
                    Map ziMap;
                    if (ziObj != null) {
                        ziMap = (Map) ziObj;
                    } else {
                        ziMap = new HashMap();
                        // Every node keeps an "isEnd" flag under a String key beside its Character
                        // children, so the two kinds of key never clash.
                        ziMap.put("isEnd", "0");
                        baseMap.put(zi, ziMap);
                    }
                    baseMap = ziMap;//基点指向末子map
                    // For the words "ab" and "abc", the "b" and "c" nodes are both marked "1".
                    if (j == word.length() - 1) {
                        baseMap.put("isEnd", "1");//标记，末子节点是末字
                    }
                }
            }
        }
    }

    public final void parseWords(String filePath) {
        String wordsStr = FileStreamWriter.readFile(filePath);
        // A missing or empty file clears the trie to no words.
        if (wordsStr == null || wordsStr.length() == 0) {
            buildTrie(new HashSet<>());
            return;
        }
        String[] words;
        try {
            words = new com.google.gson.Gson().fromJson(wordsStr, String[].class);
        } catch (com.google.gson.JsonSyntaxException e) {
            // Malformed JSON also leaves an empty trie.
            words = new String[0];
        }

        buildTrie(new HashSet<>(Arrays.asList(words)));
    }

    /**
     * 保持更新监听
     */
    @Subscribe
    @SuppressLint("CheckResult")
    public void onServerConfigChanged(ServerConfigChangedEvent event) {
        // Acts only when the URL has changed; with an old URL, the reload runs after checkExists
        // on that old URL emits, and a failure there is only logged.
        if (!Objects.equals(sensitiveWords, event.getServerConfig().getData().getSensitiveWords())) {
            if (sensitiveWords != null) {
                ServiceLocator.get(MediaTaskManager.class).checkExists(sensitiveWords).subscribe(it -> reloadWords(event, it), CommonUtil::logException);
            } else {
                // With no previous URL, the new one is stored and fetched at once.
                sensitiveWords = event.getServerConfig().getData().getSensitiveWords();
                if (sensitiveWords != null) {
                    fetchWords(sensitiveWords);
                }
            }
        }
    }

    private void reloadWords(ServerConfigChangedEvent event, Boolean exist) throws Exception {
        // A new URL of null is stored but fetches nothing, so the previous trie stays in use.
        sensitiveWords = event.getServerConfig().getData().getSensitiveWords();
        if (sensitiveWords != null) {
            fetchWords(sensitiveWords);
        }
    }


    /**
     * @param beginIndex 从text[beginIndex]开始,包含此字符。
     * @param matchType  匹配规则：0：最小匹配规则，其他：最大匹配规则
     * @return if return 0 表示未检索处敏感词，若返回> 0，则表示敏感词长度
     */
    public final int matchAt(String text, int beginIndex, int matchType) {
        synchronized (lock) {
            int matchFlag = 0;
            int endLength = 0;
            boolean endFlag = false;
            Map nowMap = trie;
            // With the words "ab" and "abc", text "xabcd" from index 1 reaches "b" (length 2, a
            // word end) and then "c" (length 3); type 0 stops and returns 2, and any other type
            // returns 3.
            for (int i = beginIndex; i < text.length(); i++) {
                char mChar = text.charAt(i);
                Object keyShow = nowMap.get(mChar);
                if (keyShow != null) {
                    nowMap = (Map) keyShow;
                    matchFlag++;//长度+1
                    if ("1".equals(nowMap.get("isEnd"))) {//当前节点是敏感词结尾
                        endFlag = true;
                        endLength = matchFlag;
                        if (matchType == 0) {
                            break;
                        }
                    }
                } else {
                    // The first character with no child ends the walk; the last word end reached
                    // is what counts.
                    break;
                }
            }
            //匹配且长度大于1
            matchFlag = endLength;
            // One-character words are never reported, because matches shorter than 2 become 0.
            if (matchFlag < 2 || !endFlag) {
                matchFlag = 0;
            }
            return matchFlag;
        }
    }


    /**
     * 是否包含屏蔽词
     *
     * @param content   内容
     * @param matchType 匹配规则
     */
    public boolean containsWords(String content, int matchType) {
        boolean flag = false;
        // Keeps scanning every start index even after a hit; only whether any match exists is
        // returned.
        for (int i = 0; i < content.length(); i++) {
            int matchFlag = this.matchAt(content, i, matchType);
            if (matchFlag > 0) {
                flag = true;
            }
        }
        return flag;
    }


    /**
     * 判断文字是否包含敏感字符
     *
     * @param txt 文字
     * @return 若包含返回true，否则返回false
     */
    public boolean containsSensitiveWord(String txt) {
        // Uses the longest-match rule, which is any type other than 0.
        return containsWords(txt, 1);
    }
}
