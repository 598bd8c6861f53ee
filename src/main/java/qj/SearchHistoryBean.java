package qj;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's past search keywords, newest first, as stored in MMKV.
 */
public class SearchHistoryBean {

    public List<String> keywords = new ArrayList<>();

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }
}
