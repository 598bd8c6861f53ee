/*
 * Shows a bottom sheet of quick words that the user can pick, delete or add to, and passes a
 * picked word to the hosting context, which must implement OnWordSelectedListener. The adapter and
 * list are set up in onViewCreated. Every onStart reloads the words from MainRepository, and the
 * whole list is replaced once the results arrive on the main thread. Picking a row notifies the
 * host and dismisses the dialog. Deleting goes through MainRepository before the list changes, and
 * the add-word text opens a separate screen via AppNavigator.
 */
package app.chat.input;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.xiayueapp.love.R;

import java.util.Objects;

import adapter.BaseRadioAdapter;
import app.api.Logger;
import app.inject.ServiceLocator;
import app.model2.CheckedNameList;
import app.navigation.AppNavigator;
import app.user2.MainRepository;
import schedulers.SchedulerProvider;
import dispose.AutoDisposeHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class UserOftenWordDialog extends DialogFragment {

    public interface OnWordSelectedListener {

        void onWordSelected(String word);
    }

    public OnWordSelectedListener listener;

    public TextView addWordView;
    public RecyclerView wordRecyclerView;

    public BaseRadioAdapter<CheckedNameList.CheckedNameEntry, BaseViewHolder> wordAdapter;

    public static UserOftenWordDialog newInstance() {
        return new UserOftenWordDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface makes attach fail with a
            // ClassCastException naming the context.
            listener = (OnWordSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement UserOftenWordDialogListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        return inflater.inflate(R.layout.app_dialog_user_often_word, parent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Full width, content height and bottom gravity make the dialog sit along the bottom
            // of the screen, with the rest dimmed at 0.8.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0.8f;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }

        // Because loading happens here, the list is fetched again each time the dialog starts.
        loadWords();
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        addWordView = view.findViewById(R.id.tv_add_word);
        wordRecyclerView = view.findViewById(R.id.rv_word);

        wordAdapter = new BaseRadioAdapter<CheckedNameList.CheckedNameEntry, BaseViewHolder>(R.layout.app_item_user_often_word) {
            @Override
            public void convert(BaseViewHolder holder, CheckedNameList.CheckedNameEntry item) {
                EasySwipeMenuLayout wordMenu = holder.getView(R.id.es);
                // Only entries whose checked flag is set can be swiped left to reveal their swipe
                // menu.
                wordMenu.setCanLeftSwipe(item.getChecked());

                holder.setText(R.id.tv_word, item.getName());
            }
        };
        // Registering both ids routes taps on the row content and on the delete view to
        // onWordItemChildClick.
        wordAdapter.addChildClickViewIds(R.id.cl_content, R.id.tv_delete);

        wordAdapter.setOnItemChildClickListener((adapter, v, position) -> onWordItemChildClick(adapter, v, position));

        wordRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        wordRecyclerView.setAdapter(wordAdapter);

        addWordView.setOnClickListener(new OftenWordClickListener(this));
    }

    private void addWordItem(CheckedNameList wordList) throws Exception {
        // setList replaces the current contents instead of appending to them, so repeated loads
        // from onStart do not duplicate rows.
        wordAdapter.setList(wordList.getEntries());
    }

    public final void loadWords() {
        // Results are observed on the main thread, and the subscription is disposed on the
        // fragment's ON_DESTROY. A load error goes to Logger.error and leaves the list unchanged.
        MainRepository.getInstance()
                .loadRandomQuickWords(15)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::addWordItem, ServiceLocator.get(Logger.class)::error);
    }

    private void onWordItemChildClick(BaseQuickAdapter adapter, View v, int position) {
        int id = v.getId();
        // The entry is looked up by the adapter position the click reports, before any removal
        // shifts the positions.
        CheckedNameList.CheckedNameEntry entry = wordAdapter.getItem(position);

        if (id == R.id.cl_content) {
            listener.onWordSelected(entry.getName());
            dismiss();
        } else if (id == R.id.tv_delete) {
            // The row is removed only when the word was one of the user's saved words, which are
            // removed with it.
            if (MainRepository.getInstance().removeOwnWord(entry.getName())) {
                wordAdapter.removeAt(position);
            }
        }
    }

    public static void onAddWordClick(UserOftenWordDialog dialog, View v) {
        dialog.openCustomWordInput(v);
    }

    private void openCustomWordInput(View v) {
        AppNavigator.getInstance().toModifyCommon(
                requireActivity(),
                9,
                null,
                getString(R.string.app_chat_custom_quick_word),
                null
        );
    }
}
