/*
 * A text view that, once started, disables itself and counts down once per second from totalTime,
 * showing generated text. At zero it puts back its original text and enables itself again. It
 * reposts itself as a Runnable on the view's message queue, and reset and detach remove any
 * pending post.
 */
package com.evdarex.uikit.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class CountdownTextView extends AppCompatTextView implements Runnable {
    public static final TextGenerator DEFAULT_GENERATOR = view->defaultText(view);
    public TextGenerator generator;
    public CharSequence recordText;
    public int remainingSeconds;
    public int totalTime = 60;

    public static String defaultText(CountdownTextView view){
        // For example, with recordText "Get code", the first tick of a 60-second countdown shows
        // "Get code(59S)".
        return view.getRecordText() + "(" + view.getCurrentSecond() + "S)";
    }

    public interface TextGenerator{
        String generate(CountdownTextView view);
    }

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentSecond(){
        return remainingSeconds;
    }

    public CharSequence getRecordText(){
        return recordText;
    }

    public void start() {
        // Calling reset first cancels any countdown that is already running before the new one
        // starts.
        reset();
        setEnabled(false);
        remainingSeconds = totalTime;
        post(this);
    }

    public void reset() {
        setText(recordText);
        setEnabled(true);
        removeCallbacks(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setClickable(true);
    }

    @Override
    public void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Captures the inflated text once, so later setText calls made by the countdown do not
        // overwrite it.
        recordText = getText();
    }

    @Override
    public void run() {
        // With totalTime 60, the ticks show 59 down to 0, and one second after 0 the view resets.
        if (remainingSeconds == 0) {
            reset();
        } else {
            remainingSeconds--;
            if(generator == null){
                setText(DEFAULT_GENERATOR.generate(this));
            }else{
                setText(generator.generate(this));
            }
            postDelayed(this, 1000);
        }
    }

    public void setCountdownTextGenerator(TextGenerator generator) {
        this.generator = generator;
    }

    public void setTotalTime(int totalTime){
        this.totalTime = totalTime;
    }
}
