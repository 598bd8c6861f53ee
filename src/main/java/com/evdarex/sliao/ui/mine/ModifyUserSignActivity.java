/*
 * Lets the user pick profile tags from a server-supplied list plus their own custom tags, with at
 * most 10 selected at once. loadSelfTags fetches the user's stored extend info, buildTagList
 * merges it with the server tag list into SelectableTag items, and applyTagLists splits those
 * between two flex-wrapped RecyclerViews, one for unselected and one for selected tags. Tap
 * handlers move a tag object between the two adapters and keep the selectedTags name list in step,
 * refreshing the count text after each move. Custom tags come back through onActivityResult, and
 * Save sends the selectedTags names to SelfRepository, closing the screen on a true result.
 */
package com.evdarex.sliao.ui.mine;

import com.uber.autodispose.AutoDispose;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.proxy.beans.MoLiaoUserTagsBean;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.bean.SelectableTag;

import text.StringFormatter;

import app.user2.UserInfoRepository;
import app.user2.MainRepository;
import app.user2.SelfRepository;

import app.model2.NamePair;

import app.common.DicUtils;

import app.api.Logger;

import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

public class ModifyUserSignActivity extends BaseActivity {

    /**
     * Holds the tags not yet chosen. Items move between this adapter and selectedAdapter as the
     * same objects, so a tag keeps its name and color on either side.
     */
    public BaseQuickAdapter<SelectableTag, BaseViewHolder> tagAdapter;

    /**
     * Holds the chosen tags in the order the user sees them, with custom tags at the front after a
     * load.
     */
    public BaseQuickAdapter<SelectableTag, BaseViewHolder> selectedAdapter;

    /**
     * Runs inside the Rx map before observeOn, so it runs on the thread the repository emits on,
     * not necessarily the main thread. It expects the list to hold at least one element, whose
     * first entry may be null. Example: server tags A, B, C and stored tags B, X give selectedTags
     * [B, X] and newTags [X]. The result is X followed by A, B, C in shuffled order, with X and B
     * marked selected.
     */
    private List buildTagList(List list) throws Exception {
        List<TUserExtendInfo> extendInfos = (List<TUserExtendInfo>) list;
        // The server list is the source for every non-custom entry. Its size only presizes the
        // result.
        List<MoLiaoUserTagsBean.TagBean> tags = MainRepository.getInstance().getUserTags().getTags();
        List<SelectableTag> tagList = new ArrayList<>(tags.size());
        List<NamePair> selectedTagList = null;
        // A null first entry leaves selectedTagList null, which the loop below treats as no stored
        // tags.
        if (extendInfos.get(0) == null) {
            selectedTagList = null;
        } else {
            TUserExtendInfo entity = extendInfos.get(0);
            // buildItemList turns the stored tags value into pairs. Only getFirst of each pair is
            // kept, and it is compared against tag names.
            selectedTagList = DicUtils.buildItemList(entity.getTags());
        }
        // Records the stored names that matched a server tag, so the later loop can find the ones
        // that did not.
        List<String> finishedTags = new ArrayList<>();
        if (selectedTagList != null) {
            for (NamePair pair : selectedTagList) {
                // selectedTags is a field, so the names added here are what the count text and the
                // save read.
                selectedTags.add(pair.getFirst());
            }
        }
        for (MoLiaoUserTagsBean.TagBean tag : tags) {
            SelectableTag xTag = new SelectableTag();
            xTag.setName(tag.getName());
            xTag.setColor(tag.getColor());
            // Matching is by exact name. A server tag whose name is not in selectedTags starts
            // unselected.
            if (selectedTags.contains(tag.getName())) {
                xTag.setSelected(true);
                finishedTags.add(tag.getName());
            } else {
                xTag.setSelected(false);
            }
            tagList.add(xTag);
        }

        // Selected tags missing from the server list are the user's own
        for (String selectedTag : selectedTags) {
            if (!finishedTags.contains(selectedTag)) {
                newTags.add(selectedTag);
            }
        }
        // Only server tags are shuffled. Custom tags are inserted after the shuffle, so they stay
        // in front.
        Collections.shuffle(tagList);
        if (newTags.size() > 0) {
            List<SelectableTag> newTagList = new ArrayList<>(newTags.size());
            for (String newTag : newTags) {
                SelectableTag xtag = new SelectableTag();
                xtag.setSelected(true);
                xtag.setName(newTag);
                // Custom tags get their color from getTagColor. With a null color the adapters
                // skip the colored background.
                String color = MainRepository.getInstance().getTagColor(newTag);
                xtag.setColor(color);
                newTagList.add(xtag);
            }
            // Inserting at index 0 keeps custom tags ahead of the shuffled server tags, and
            // applyTagLists keeps that order in the selected list.
            tagList.addAll(0, newTagList);
        }
        return tagList;
    }

    /**
     * Runs on the main thread after observeOn and replaces the contents of both adapters. It needs
     * initTagList and initSelectedList to have created the adapters first.
     */
    private void applyTagLists(List list) throws Exception {
        List<SelectableTag> resultTagList = (List<SelectableTag>) list;

        List<SelectableTag> unSelectedTags = new ArrayList<>();
        List<SelectableTag> selectedTagList = new ArrayList<>();
        // Splits by the selected flag set in buildTagList and keeps list order.
        for (SelectableTag resultTag : resultTagList) {
            if (resultTag.isSelected()) {
                selectedTagList.add(resultTag);
            } else {
                unSelectedTags.add(resultTag);
            }
        }
        tagAdapter.setList(unSelectedTags);
        selectedAdapter.setList(selectedTagList);
        // Same text as updateCountText: the number of selected names and the limit 10. For
        // example, 3 selected gives the format values 3 and 10.
        hadAddView.setText(StringFormatter.format(getString(R.string.app_modify_user_sign_had_add), selectedTags.size(), 10));
    }

    /**
     * Only an explicit TRUE closes the screen. False or null leaves it open with the current
     * choices.
     */
    private void onSaved(Boolean aBoolean) throws Exception {
        if (Boolean.TRUE.equals(aBoolean)) {
            finish();
        }
    }

    /**
     * Names of the chosen tags, kept in step with selectedAdapter by the click handlers and
     * onActivityResult. Its size is checked against the limit of 10.
     */
    public final List<String> selectedTags = new ArrayList<>();
    /**
     * Names that were selected but absent from the server list, filled by buildTagList.
     */
    public final List<String> newTags = new ArrayList<>();

    public ImageView backView;
    public TextView saveView;

    public RecyclerView tagRecycler;
    public RecyclerView selectedRecycler;
    public TextView hadAddView;
    public TextView addView;

    private void onBackClick(View __) {
        finish();
    }

    private void onSaveClick(View __) {
        // Sends the live selectedTags list, so what is saved is whatever is selected at the moment
        // of the tap.
        saveTags(selectedTags);
    }

    private void onAddTagClick(View __) {
        // With 10 already selected, the create screen is not opened and only the limit message
        // goes to the Logger.
        if (selectedTags.size() >= 10) {
            ServiceLocator.get(Logger.class).info(StringFormatter.format(getString(R.string.app_modify_user_sign_tag_limit), 10));
        } else {
            // onActivityResult accepts results only for request code 100, the value passed here.
            AppNavigator.getInstance().toModifyCommon(this, 8, 100, getString(R.string.app_modify_user_sign_tag_create), null);
        }
    }

    /**
     * Moves a tapped chosen tag back to the unselected list and drops its name from selectedTags.
     */
    private void onSelectedTagClick(BaseQuickAdapter adapter, View view, int position) {
        SelectableTag tag = selectedAdapter.getItem(position);
        List<SelectableTag> data = selectedAdapter.getData();
        // The flag is cleared before the move so tagAdapter draws the tag in its unselected style.
        tag.setSelected(false);

        for (int i = 0; i < selectedTags.size(); i++) {
            if (selectedTags.contains(tag.getName())) {
                selectedTags.remove(tag.getName());
                selectedAdapter.remove(tag);
                // addData appends, so a deselected tag shows at the end of the unselected list
                // rather than where it was before.
                tagAdapter.addData(tag);
                break;
            }
        }
        updateCountText();
    }

    /**
     * Moves a tapped unselected tag to the end of the selected list. If 10 are already selected,
     * only the limit message is logged and nothing moves.
     */
    private void onUnselectedTagClick(BaseQuickAdapter adapter, View view, int position) {
        SelectableTag tag = tagAdapter.getItem(position);
        List<SelectableTag> data = tagAdapter.getData();
        if (selectedTags.size() >= 10) {
            ServiceLocator.get(Logger.class).info(StringFormatter.format(getString(R.string.app_modify_user_sign_tag_limit), 10));
        } else {
            tag.setSelected(true);
            // The name list and both adapters change together, so the count and the saved list
            // match what is shown.
            selectedTags.add(tag.getName());
            tagAdapter.remove(tag);
            selectedAdapter.addData(tag);
            updateCountText();
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_modiry_user_sign;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle bundle) {
        super.initWindow(bundle);
        // The views are looked up first because initTagList and initSelectedList attach adapters
        // to the two RecyclerViews.
        backView = findViewById(R.id.iv_return);
        saveView = findViewById(R.id.tv_my_party);
        tagRecycler = findViewById(R.id.rv_sign);
        selectedRecycler = findViewById(R.id.rv_had_sign);
        hadAddView = findViewById(R.id.tv_had_add);
        addView = findViewById(R.id.tv_add_my_sign);

        backView.setOnClickListener(view -> {
            onBackClick(view);
        });
        saveView.setOnClickListener(view -> {
            onSaveClick(view);
        });
        addView.setOnClickListener(view -> {
            onAddTagClick(view);
        });

        // Both adapters must exist before loadSelfTags, because its result goes to applyTagLists,
        // which fills them.
        initTagList();
        initSelectedList();
        loadSelfTags();
    }

    /**
     * Returns without loading when SelfRepository has no self info, leaving both lists empty. The
     * chain is bound to the activity lifecycle through AutoDispose, so results arriving after the
     * scope ends are dropped instead of touching the views. Errors go to Logger.error.
     */
    public final void loadSelfTags() {
        SelfInfo.SelfInfoData data = SelfRepository.getInstance().getSelfInfo();
        if (data == null) {
            return;
        }
        UserInfoRepository.getInstance()
                .getExtendInfosMerged(Collections.singletonList(data.getUserId()))
                .map(this::buildTagList)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::applyTagLists, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * The parameter shadows the field of the same name, and onSaveClick passes that field. The
     * result reaches onSaved on the main thread. Errors only reach the Logger, and the screen
     * stays open.
     */
    public final void saveTags(List<String> selectedTags) {
        SelfRepository.getInstance()
                .updateTagList(selectedTags)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onSaved, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Builds a new manager on each call because a layout manager can belong to only one
     * RecyclerView, and both tag lists need one.
     */
    public final FlexboxLayoutManager createFlexLayoutManager() {
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.canScrollVertically();
        flexboxLayoutManager.setFlexDirection(0);
        flexboxLayoutManager.setFlexWrap(1);
        flexboxLayoutManager.setAlignItems(0);
        flexboxLayoutManager.setJustifyContent(0);
        flexboxLayoutManager.setAlignItems(0);
        return flexboxLayoutManager;
    }

    public final void initSelectedList() {
        // Chosen tags are drawn in their own color as a rounded 25dp fill with white text. A tag
        // with a null color keeps the item layout's default look.
        selectedAdapter = new BaseQuickAdapter<SelectableTag, BaseViewHolder>(R.layout.app_item_user_home_sign_txt) {
            @Override
            public void convert(BaseViewHolder holder, SelectableTag tag) {
                TextView tagName = holder.getView(R.id.tv_user_sign);
                tagName.setText(tag.getName());
                Log.e("ModifyUserSignActivity", "convert: applyAddAdapter selector tag --> " + tag.getName());
                if (tag.getColor() != null) {
                    GradientDrawable background = new GradientDrawable();
                    background.setColor(Color.parseColor(tag.getColor()));
                    background.setCornerRadius(DensityUtils.dpToPx(25f));
                    tagName.setBackground(background);
                    tagName.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        };
        selectedAdapter.setOnItemClickListener((adapter, view, position) -> {
            onSelectedTagClick(adapter, view, position);
        });
        selectedRecycler.setLayoutManager(createFlexLayoutManager());
        selectedRecycler.setAdapter(selectedAdapter);
    }

    public final void initTagList() {
        // The selected branch uses the tag's color, and the unselected branch uses a fixed light
        // fill with grey text. applyTagLists and onSelectedTagClick place only unselected tags
        // here. A null color sets nothing in either branch.
        tagAdapter = new BaseQuickAdapter<SelectableTag, BaseViewHolder>(R.layout.app_item_user_home_sign_txt) {
            @Override
            public void convert(BaseViewHolder holder, SelectableTag tag) {

                TextView tagName = holder.getView(R.id.tv_user_sign);
                tagName.setText(tag.getName());
                if (tag.isSelected()) {
                    Log.e("ModifyUserSignActivity", "convert: selector tag --> " + tag.getName());
                    if (tag.getColor() != null) {
                        GradientDrawable background = new GradientDrawable();
                        background.setColor(Color.parseColor(tag.getColor()));
                        background.setCornerRadius(DensityUtils.dpToPx(25f));
                        tagName.setBackground(background);
                        tagName.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                } else {
                    Log.e("ModifyUserSignActivity", "convert: Noselector tag --> " + tag.getName());
                    if (tag.getColor() != null) {
                        GradientDrawable background = new GradientDrawable();
                        background.setColor(Color.parseColor("#F4F4F9"));
                        background.setCornerRadius(DensityUtils.dpToPx(25f));
                        tagName.setBackground(background);
                        tagName.setTextColor(Color.parseColor("#6C6C6C"));
                    }
                }
            }
        };
        tagAdapter.setOnItemClickListener((adapter, view, position) -> {
            onUnselectedTagClick(adapter, view, position);
        });
        tagRecycler.setLayoutManager(createFlexLayoutManager());
        tagRecycler.setAdapter(tagAdapter);
    }

    /**
     * Called after each change to selectedTags so the shown count stays current.
     */
    public final void updateCountText() {
        hadAddView.setText(StringFormatter.format(getString(R.string.app_modify_user_sign_had_add), selectedTags.size(), 10));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 100 && data != null) {
                    String modify_return_data = data.getStringExtra("modify_return_data");
                    // Skip a tag that is already shown in either list
                    boolean isRepeated = false;
                    List<SelectableTag> unselectedTags = tagAdapter.getData();
                    for (SelectableTag unselectedTag : unselectedTags) {
                        if (modify_return_data.equals(unselectedTag.getName())) {
                            isRepeated = true;
                            break;
                        }
                    }
                    List<SelectableTag> selectedTags1 = selectedAdapter.getData();
                    for (SelectableTag selectedTag : selectedTags1) {
                        if (modify_return_data.equals(selectedTag.getName())) {
                            isRepeated = true;
                            break;
                        }
                    }
                    if (isRepeated) {
                        return;
                    }
                    // A new custom tag goes to the front of the selected list, already selected,
                    // and its name joins selectedTags. Its color comes from getTagColor and may be
                    // null.
                    SelectableTag xTag = new SelectableTag();
                    xTag.setSelected(true);
                    xTag.setName(modify_return_data);
                    String color = MainRepository.getInstance().getTagColor(modify_return_data);
                    xTag.setColor(color);
                    selectedTags.add(modify_return_data);
                    selectedAdapter.addData(0, xTag);
                    updateCountText();
                }
                break;
        }
    }


}
