/*
 * Fragment that inflates the input-more layout and passes its item list to InputMoreLayout.init.
 * It also forwards OK results for request codes 1011 and 1012 to the stored callback. setItems has
 * to run before onCreateView, because items are read only when the view is created.
 */
package app.chat.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callback.ResultCallback;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreLayout;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;

import base.BaseFragment;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import res.LayoutIds;
import base.ResIds;

public class InputMoreFragment extends BaseFragment {

    public List<InputMoreActionUnit> items = new ArrayList<>();
    public ResultCallback resultCallback;
    public InputMoreLayout inputMoreLayout;
    public View rootView;

    public void setItems (List<InputMoreActionUnit> items) {
        // Keeps the caller's list itself rather than a copy.
        this.items = items;
    }

    public void setResultCallback (ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored. Non-OK results for these two codes return
        // without calling the callback, and with no callback set nothing happens.
        if (requestCode == 1011 || requestCode == 1012){
            if (resultCode != Activity.RESULT_OK){
                return;
            }
            if (this.resultCallback != null) {
                this.resultCallback.onSuccess(data);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.inputMoreLayout, container, false);
        // With four or fewer items, the root gets full width and a fixed height of SizeUtils.dp2px(150.0F).
        // Otherwise the inflated layout's own params are kept.
        if (items.size() <= 4) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(150.0F));
            rootView.setLayoutParams(layoutParams);
        }
        inputMoreLayout = rootView.findViewById(ResIds.inputMoreView);
        // init receives the same list that decided the height above.
        inputMoreLayout.init(items);
        return rootView;
    }

}
