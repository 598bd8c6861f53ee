/*
 * Shows a bottom, full-width single-choice list of dictionary entries for one attribute and saves
 * the tapped entry to the user's profile. newInstance packs the dialog type and the currently
 * chosen name into arguments, and onCreate reads them. onCreateDialog builds the list, maps the
 * type to a dictionary id and starts an asynchronous load, after which loadDics marks the entry
 * whose name matches and fills the adapter. A tap calls submitSelection. Only after the update
 * succeeds does the host's OnOptionSelectedListener get the type and name, and then the dialog
 * closes. Both requests are tied to this fragment's lifecycle through AutoDispose.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.DicsBean;
import com.xiayueapp.love.R;

import adapter.BaseRadioAdapter;
import app.api.Logger;
import app.inject.ServiceLocator;
import app.model.DicItem;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class RadioListDialog extends DialogFragment {
    public OnOptionSelectedListener listener;
    public TextView tvCancel;
    public int type;
    public RecyclerView rvList;
    public BaseRadioAdapter<DicItem, BaseViewHolder> adapter;
    public String name;

    public static RadioListDialog newInstance(int type, String name) {
        RadioListDialog fragment = new RadioListDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public final void loadType(int id) {
        // Results are moved to the main thread because loadDics touches the RecyclerView and
        // adapter. Errors only go to the Logger, which leaves the list empty.
        MainRepository.getInstance().loadDics()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(dicsBean -> {
                    loadDics(id, dicsBean);
                }, ServiceLocator.get(Logger.class)::error);
    }

    private void loadDics(int id, DicsBean dicsBean) throws Exception {
        // name must not be null here, since name.equals is called for every entry.
        List<DicsBean.DicBean> dics = dicsBean.getSortedDicsByType(id);
        List<DicItem> items = new ArrayList<>();
        int defaultPosition = 0;
        for (DicsBean.DicBean dic : dics) {
            DicItem item = new DicItem();
            item.setId(dic.getId());
            item.setName(dic.getName());
            item.setSort(dic.getSort());
            item.setType(dic.getType());
            if(name.equals(dic.getName())){
                item.setSelected(true);
                // If several entries carry the same name, each is marked selected and the later
                // match sets defaultPosition.
                defaultPosition = dics.indexOf(dic);
            }else{
                item.setSelected(false);
            }
            items.add(item);
        }
        // Only lists longer than six entries are capped: 350dp minus the 64dp taken off in
        // adjustListHeight leaves 286dp, and the list scrolls so the preselected entry is visible.
        // Six or fewer entries keep the layout height and start at the top.
        if(items.size()>6){
            adjustListHeight(DensityUtils.dpToPx(350));
            rvList.scrollToPosition(defaultPosition);
        }

        adapter.setNewData(items);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads the item from the adapter field, which is the same adapter the click listener was
        // registered on.
        DicItem item = (DicItem) this.adapter.getItem(position);
        submitSelection(item.getId(),item.getName());
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(int type, String key);
    }

    @Override
    public void onAttach(Context context) {
        // The host context must implement OnOptionSelectedListener; otherwise attaching fails with
        // a ClassCastException whose message includes the context.
        super.onAttach(context);
        try {
            listener = (OnOptionSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement PhoneAndWeixinDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        type = args.getInt("type");
        name = args.getString("name");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.app_dialog_common_radio_list, null);
        tvCancel = view.findViewById(R.id.tv_cancel);
        rvList = view.findViewById(R.id.rv_list);

        // Each row shows the entry name and mirrors isSelected on its button, so the chosen entry
        // is drawn in its selected state.
        adapter = new BaseRadioAdapter<DicItem, BaseViewHolder>(R.layout.app_item_common_radio_list) {
            @Override
            public void convert(BaseViewHolder helper, DicItem item) {
                helper.setText(R.id.btn_context, item.getName());
                helper.getView(R.id.btn_context).setSelected(item.isSelected());
            }
        };
        adapter.setOnItemClickListener(this::onItemClick);
        rvList.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        rvList.setAdapter(adapter);

        tvCancel.setOnClickListener(this::onCancelClick);

        // Maps the dialog type to the dictionary type to load
        switch (type) {
            // Types 0 to 14 map to dictionary ids that do not follow the type order; for example,
            // 6 loads 15 and 14 loads 3. Any other type loads nothing, and the list stays empty.
            case 0: {
                loadType(1);
                break;
            }
            case 1: {
                loadType(2);
                break;
            }
            case 2: {
                loadType(4);
                break;
            }
            case 3: {
                loadType(5);
                break;
            }
            case 4: {
                loadType(6);
                break;
            }
            case 5: {
                loadType(7);
                break;
            }
            case 6: {
                loadType(15);
                break;
            }
            case 7: {
                loadType(8);
                break;
            }
            case 8: {
                loadType(9);
                break;
            }
            case 9: {
                loadType(10);
                break;
            }
            case 10: {
                loadType(11);
                break;
            }
            case 11: {
                loadType(12);
                break;
            }
            case 12: {
                loadType(13);
                break;
            }
            case 13: {
                loadType(14);
                break;
            }
            case 14: {
                loadType(3);
                break;
            }
        }
        // The dialog is returned while the load is still pending, and entries appear once loadDics
        // runs.
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Objects.requireNonNull(dialog);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        final WindowManager.LayoutParams attributes = window.getAttributes();
        if (attributes != null) {
            // Full width, content height, bottom of the screen, with an 80% dim behind.
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.dimAmount = 0.8f;
            attributes.gravity = Gravity.BOTTOM;
            window.setAttributes(attributes);
        }
    }

    /**
     * The Boolean from the update is not checked, so any successful emission notifies the listener
     * with the chosen name as key and closes the dialog.
     */
    private void onSelectResult(String key,Boolean aBoolean) throws Exception {
        listener.onOptionSelected(type, key);
        dismiss();
    }

    public final void submitSelection(long id,String key) {
        // Sends only the chosen id, with null as the first argument. On error the failure is
        // logged and the dialog stays open for another tap.
        SelfRepository.getInstance().updateHometownAndAttributes(null, Collections.singletonList(id))
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(aBoolean ->{
                    onSelectResult(key,aBoolean);
                }, ServiceLocator.get(Logger.class)::error);
    }

    public final void adjustListHeight(int screenHeight) {
        ViewGroup.LayoutParams params = rvList.getLayoutParams();
        // The given pixel height is reduced by 64dp worth of pixels before it is applied to the
        // list.
        params.height = screenHeight - DensityUtils.dpToPx(64);
        rvList.setLayoutParams(params);
    }
}
