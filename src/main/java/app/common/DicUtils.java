/*
 * Turns a user's chosen dictionary detail ids into a DicSelections grouped by entry type, using
 * the dictionaries cached in MainRepository, and pairs tag labels with their tag colors.
 */
package app.common;

import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.DicsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.user2.MainRepository;

import app.model2.DicSelections;
import app.model2.NamePair;

public class DicUtils {
    public static DicSelections buildDicSet(long[] dicDetailIds){
        //缓存的字典项数据
        DicsBean dicsBean = MainRepository.getInstance().getCachedDics();
        if(dicsBean == null){
            // No dictionaries are cached yet, so callers must handle a null result.
            return null;
        }
        Map<Long, DicsBean.DicBean> dicBeanMap;
        // Indexes every cached entry by id so each selected id takes a single lookup; a repeated
        // id keeps the later entry.
        dicBeanMap = new HashMap<>(dicsBean.getDics().length);
        for (DicsBean.DicBean dicBean: dicsBean.getDics()) {
            dicBeanMap.put(dicBean.getId(), dicBean);
        }
        Map<Integer, DicsBean.DicBean> dicDetailMap = new HashMap<>();
        for (long dicDetailId: dicDetailIds) {
            //从字典表里面取出来的数据
            DicsBean.DicBean dicBean = dicBeanMap.get(dicDetailId);
            if (dicBean != null) {
                // Ids missing from the cache are skipped; if two ids share a type, the later one
                // in the array replaces the earlier.
                dicDetailMap.put(dicBean.getType(), dicBean);
            }
        }
        //组合进dicSelect里面的返回值数据

        DicSelections dicSelections = new DicSelections();
        // Types 1 to 15 each fill one field; a type with no chosen id leaves that field null.
        dicSelections.setGenderDic(dicDetailMap.get(1));
        dicSelections.setRegionDic(dicDetailMap.get(2));
        dicSelections.setCareerDic(dicDetailMap.get(3));
        dicSelections.setHeightDic(dicDetailMap.get(4));
        dicSelections.setIncomeDic(dicDetailMap.get(5));
        dicSelections.setEducationDic(dicDetailMap.get(6));
        dicSelections.setZodiacDic(dicDetailMap.get(7));
        dicSelections.setHobbyDic(dicDetailMap.get(8));
        dicSelections.setEthnicDic(dicDetailMap.get(9));
        dicSelections.setMarriageDic(dicDetailMap.get(10));
        dicSelections.setEmotionDic(dicDetailMap.get(11));
        dicSelections.setLanguageDic(dicDetailMap.get(12));
        dicSelections.setPetDic(dicDetailMap.get(13));
        dicSelections.setDrinkDic(dicDetailMap.get(14));
        dicSelections.setSmokeDic(dicDetailMap.get(15));

        return dicSelections;
    }

    /**
     * 构建标签及其本地化名称列表
     */
    public static List<NamePair> buildItemList(List<String> labels) {
        List<NamePair> items = new ArrayList<>(labels.size());
        for (String label : labels) {
            NamePair item = new NamePair();
            item.setFirst(label);
            // The second value is the tag color looked up for each label, fetched from the
            // repository on every iteration.
            item.setSecond(MainRepository.getInstance().getTagColor(label));
            items.add(item);
        }
        return items;
    }
}
