/*
 * Turns queued notices into styled one-line banner texts and feeds them to the sliding banner that
 * BaseAnnouncementView runs. The base class asks getAnnouncement for the next notice, which polls
 * the shared NoticeQueue. It then calls createAnnouncementView, which picks one builder per notice
 * type and sizes the result with fitWidth. Each builder stores the type in the view's tag through
 * createTextView, and the base later passes that tag back to applyBackground to pick the matching
 * background and icon. Registration with the queue follows attach and detach, so queue changes
 * wake the banner only while it is attached.
 */
package com.evdarex.sliao.ui.widget.announcement;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.xiayueapp.love.R;

import app.notice.ClubCreatedNotice;
import app.notice.EggRewardNotice;
import app.notice.GameBoxNotice;
import app.notice.LuckyGiftNotice;
import app.notice.LuckyPondNotice;
import app.notice.NoticeQueue;
import app.notice.QueuedNotice;
import app.notice.RoomGiftNotice;

import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.SpannableTextBuilder;

import util.CommonUtil;
import text.StringFormatter;

/**
 * The type parameter binds the base's generic notice to QueuedNotice, and the QueueListener side
 * lets an idle banner start as soon as something is queued.
 */
public class AnnouncementView extends BaseAnnouncementView<QueuedNotice> implements NoticeQueue.QueueListener
{
    public AnnouncementView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Each type code casts the notice to the matching subclass, so a notice whose getType
     * disagrees with its class fails with a ClassCastException. Unknown codes are logged and yield
     * null. fitWidth ignores a null view; showAnnouncement in the base then stops, and its advance
     * step slides the banner out instead.
     */
    @Override
    public TextView createAnnouncementView(QueuedNotice notice)
    {
        TextView view;
        switch (notice.getType())
        {
            case 0:
            {
                view = createEggView((EggRewardNotice) notice);
                break;
            }
            case 1:
            {
                view = createClubView((ClubCreatedNotice) notice);
                break;
            }
            case 2:
            {
                view = createLuckyGiftView((LuckyGiftNotice) notice);
                break;
            }
            case 3:
            {
                view = createGiftPondView((LuckyPondNotice) notice);
                break;
            }
            case 4:
            {
                view = createGameBoxView((GameBoxNotice) notice);
                break;
            }
            case 5:
            {
                view = createRoomGiftView((RoomGiftNotice) notice);
                break;
            }
            default:
            {
                view = null;
                CommonUtil.logError("Wrong type: " + notice.getType());
            }
        }
        // Pins the width to the measured text so a long line is not clipped to the content frame
        // and can be scrolled by the base class.
        fitWidth(view);
        return view;
    }

    /**
     * Builds alternating plain and highlighted spans: template text, the user's name in the
     * highlight color, the room name formatted into the second template, then the gift name of the
     * first reward, also highlighted. Every span gets the same 12.67 dp size converted to pixels.
     * The rewards list must hold at least one entry, since get(0) throws on an empty list.
     */
    public final TextView createEggView(EggRewardNotice notice)
    {
        TextView view = createTextView(notice.getType());
        SpannableTextBuilder.with(view)
                .append(getContext().getString(R.string.app_widget_announcement_egg_reward_template_00))
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(notice.getUser().getShowName())
                .setForegroundColor(0xFFF6E45D)
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(StringFormatter.format(
                        getContext().getString(R.string.app_widget_announcement_egg_reward_template_01),
                        notice.getRoom().getName()))
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(StringFormatter.format(
                        getContext().getString(R.string.app_widget_announcement_egg_reward_template_02),
                        notice.getRewards().get(0).getGift().getName()))
                .setForegroundColor(0xFFF6E45D)
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .create();
        return view;
    }

    /**
     * Alternates three template pieces with the highlighted user and club names, so the sentence
     * reads template, user, template, club, template, all at 12.67 dp.
     */
    public final TextView createClubView(ClubCreatedNotice notice)
    {
        TextView view = createTextView(notice.getType());
        SpannableTextBuilder.with(view)
                .append(getContext().getString(R.string.app_widget_announcement_create_club_template_00))
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(notice.getUser().getShowName())
                .setForegroundColor(0xFFFFFE8D)
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(getContext().getString(R.string.app_widget_announcement_create_club_template_01))
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(notice.getClub().getName())
                .setForegroundColor(0xFFFFFE8D)
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(getContext().getString(R.string.app_widget_announcement_create_club_template_02))
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .create();
        return view;
    }

    /**
     * The second template receives both the room and gift names. The lottery value is turned into
     * a string and highlighted on its own before the closing template.
     */
    public final TextView createLuckyGiftView(LuckyGiftNotice notice)
    {
        TextView view = createTextView(notice.getType());
        SpannableTextBuilder.with(view)
                .append(getContext().getString(R.string.app_widget_announcement_lucky_gift_reward_template_00))
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(notice.getUser().getShowName())
                .setForegroundColor(0xFFFFF07B)
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(StringFormatter.format(
                        getContext().getString(R.string.app_widget_announcement_lucky_gift_reward_template_01),
                        notice.getRoom().getName(),
                        notice.getGift().getName()))
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(String.valueOf(notice.getLottery()))
                .setForegroundColor(0xFFFFF07B)
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(getContext().getString(R.string.app_widget_announcement_lucky_gift_reward_template_02))
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .create();
        return view;
    }

    /**
     * Starts directly with the highlighted user name, with no leading template, and highlights the
     * whole gift-and-count segment formatted from the second template.
     */
    public final TextView createRoomGiftView(RoomGiftNotice notice)
    {
        TextView view = createTextView(notice.getType());
        SpannableTextBuilder.with(view)
                .append(notice.getUser().getShowName())
                .setForegroundColor(0xFFFFF07B)
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(StringFormatter.format(
                        getContext().getString(R.string.app_widget_announcement_room_gift_sent_template_00),
                        notice.getRoom().getName()))
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(StringFormatter.format(
                        getContext().getString(R.string.app_widget_announcement_room_gift_sent_template_01),
                        notice.getGift().getName(),
                        notice.getCount()))
                .setForegroundColor(0xFFFFF07B)
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .create();
        return view;
    }

    /**
     * Only the user name is highlighted; room, gift and count all go into one plain formatted
     * segment.
     */
    public final TextView createGameBoxView(GameBoxNotice notice)
    {
        TextView view = createTextView(notice.getType());
        SpannableTextBuilder.with(view)
                .append(notice.getUser().getShowName())
                .setForegroundColor(0xFFFFFE8D)
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(StringFormatter.format(
                        getContext().getString(R.string.app_widget_announcement_game_box_created_template_00),
                        notice.getRoom().getName(),
                        notice.getGift().getName(),
                        notice.getCount()))
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .create();
        return view;
    }

    /**
     * Maps the gift's pond level to a localized pond name before building the text. Levels 1 to 4
     * each have a string, and any other level formats the template with an empty name rather than
     * failing. The diamonds amount is highlighted on its own, like the lottery value in the lucky
     * gift text.
     */
    public final TextView createGiftPondView(LuckyPondNotice notice)
    {
        TextView view = createTextView(notice.getType());
        String name;
        switch (notice.getGift().getPondLevel())
        {
            case 1:
            {
                name = getContext().getString(R.string.app_gift_pond_name_1);
                break;
            }
            case 2:
            {
                name = getContext().getString(R.string.app_gift_pond_name_2);
                break;
            }
            case 3:
            {
                name = getContext().getString(R.string.app_gift_pond_name_3);
                break;
            }
            case 4:
            {
                name = getContext().getString(R.string.app_gift_pond_name_4);
                break;
            }
            default:
            {
                name = "";
                break;
            }
        }
        SpannableTextBuilder.with(view)
                .append(getContext().getString(R.string.app_widget_announcement_lucky_gift_pond_reward_template_00))
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(notice.getUser().getShowName())
                .setForegroundColor(0xFF88F8FF)
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(StringFormatter.format(
                        getContext().getString(R.string.app_widget_announcement_lucky_gift_pond_reward_template_01),
                        name))
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(String.valueOf(notice.getDiamonds()))
                .setForegroundColor(0xFF88F8FF)
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .append(getContext().getString(R.string.app_widget_announcement_lucky_gift_pond_reward_template_02))
                .setFontSize(DensityUtils.dpToPx(12.67F))
                .create();
        return view;
    }

    /**
     * Receives the type read from the tag set in createTextView, so each notice kind gets its own
     * background on rootLayout and icon on iconView. Types 0 to 5 map to the resources with the
     * same number, and any other value falls back to set 6. The base calls this when a banner
     * first appears and again each time a new text slides in, so the images change along with the
     * text.
     */
    @Override
    public void applyBackground(int type)
    {
        switch (type)
        {
            case 5:
            {
                ImageLoader.getInstance().loadBackground(getContext(), R.mipmap.app_announcement_bg_5, rootLayout, null);
                ImageLoader.getInstance().loadImage(getContext(), R.mipmap.app_announcement_icon_5, iconView, null);
                break;
            }
            case 4:
            {
                ImageLoader.getInstance().loadBackground(getContext(), R.mipmap.app_announcement_bg_4, rootLayout, null);
                ImageLoader.getInstance().loadImage(getContext(), R.mipmap.app_announcement_icon_4, iconView, null);
                break;
            }
            case 3:
            {
                ImageLoader.getInstance().loadBackground(getContext(), R.mipmap.app_announcement_bg_3, rootLayout, null);
                ImageLoader.getInstance().loadImage(getContext(), R.mipmap.app_announcement_icon_3, iconView, null);
                break;
            }
            case 2:
            {
                ImageLoader.getInstance().loadBackground(getContext(), R.mipmap.app_announcement_bg_2, rootLayout, null);
                ImageLoader.getInstance().loadImage(getContext(), R.mipmap.app_announcement_icon_2, iconView, null);
                break;
            }
            case 1:
            {
                ImageLoader.getInstance().loadBackground(getContext(), R.mipmap.app_announcement_bg_1, rootLayout, null);
                ImageLoader.getInstance().loadImage(getContext(), R.mipmap.app_announcement_icon_1, iconView, null);
                break;
            }
            case 0:
            {
                ImageLoader.getInstance().loadBackground(getContext(), R.mipmap.app_announcement_bg_0, rootLayout, null);
                ImageLoader.getInstance().loadImage(getContext(), R.mipmap.app_announcement_icon_0, iconView, null);
                break;
            }
            default:
            {
                ImageLoader.getInstance().loadBackground(getContext(), R.mipmap.app_announcement_bg_6, rootLayout, null);
                ImageLoader.getInstance().loadImage(getContext(), R.mipmap.app_announcement_icon_6, iconView, null);
                break;
            }
        }
    }

    /**
     * Only an idle banner starts here. While one is already running, queued notices are picked up
     * when the base class's advance timer asks for the next text.
     */
    @Override
    public void onQueueChanged()
    {
        if (state == STATE_NOTHING)
        {
            showAnnouncement();
        }
    }

    @Override
    public void attach()
    {
        if (attached)
        {
            return;
        }
        super.attach();
        NoticeQueue.getInstance().addListener(this);
    }

    @Override
    public void detach()
    {
        if (!attached)
        {
            return;
        }
        // The base detach hides the banner, resets both state machines and cancels timers and
        // animations before the listener is removed.
        super.detach();
        NoticeQueue.getInstance().removeListener(this);
    }

    /**
     * Called by the base both to start a banner and to advance to the next text. A null result
     * leaves the banner hidden or makes it slide out.
     */
    @Override
    public QueuedNotice getAnnouncement()
    {
        return NoticeQueue.getInstance().poll();
    }
}
