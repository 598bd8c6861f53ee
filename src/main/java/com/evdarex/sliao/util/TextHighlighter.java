/*
 * Colors each occurrence of a key inside a string: indexesOf finds every start position, and
 * highlightText swaps each found range for a colored copy of the key of the same length.
 */
package com.evdarex.sliao.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

public class TextHighlighter {
    // Colors every occurrence of key in str
    public static SpannableStringBuilder highlightText(String str, String key, int color)
    {
        List<Integer> indexes = indexesOf(str,key);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
        for (int i = 0; i< indexes.size(); i++)
        {
            SpannableStringBuilder spKey = new SpannableStringBuilder(key);
            spKey.setSpan(new ForegroundColorSpan(color),0,spKey.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // The replacement is as long as the range it covers, so later indexes stay valid. For
            // "abab" with key "ab", the indexes are 0 and 2, and both ranges get the span.
            stringBuilder.replace(indexes.get(i), indexes.get(i) + key.length(),spKey);
        }
        return stringBuilder;
    }
    // Start index of every occurrence of key in str
    public static List<Integer> indexesOf(String str, String key)
    {
        List<Integer> indexes = new ArrayList<Integer>();
        // The bound stops at the last start where the key still fits, so a key longer than str
        // gives an empty list. Overlapping matches are all reported: "aaa" with "aa" gives 0 and
        // 1. An empty key matches at every position from 0 through str.length().
        for (int i = 0; i < (str.length() - key.length() + 1); i++)
        {
            if (str.substring(i, key.length()+i).equals(key))
                indexes.add(i);
        }
        return indexes;
    }
}
