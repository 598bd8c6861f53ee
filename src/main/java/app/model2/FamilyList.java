/*
 * Holds a list of FamilyItem entries, each a ListBean family bean with an added int rank.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ListBean;

import java.util.List;

public class FamilyList {
    public List<FamilyItem> families;

    public List<FamilyItem> getFamilies() {
        return families;
    }

    public void setFamilies(List<FamilyItem> families) {
        this.families = families;
    }

    public static class FamilyItem extends ListBean.FamilyBean {
        public int rank;

        public FamilyItem() {
        }

        /**
         * Copies id, name, portrait, desc, exp and the max and current member counts from family
         * through setters, then stores rank; other FamilyBean properties are not copied, and a
         * null family throws NullPointerException at getId.
         */
        public FamilyItem(ListBean.FamilyBean family, int rank) {
            this.setId(family.getId());
            this.setName(family.getName());
            this.setPortrait(family.getPortrait());
            this.setDesc(family.getDesc());
            this.setExp(family.getExp());
            this.setMaxMemberNum(family.getMaxMemberNum());
            this.setMemberNum(family.getMemberNum());

            this.rank = rank;
        }

        public int getRank() {
            return rank;
        }
    }
}
