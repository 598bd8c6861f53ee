/*
 * Holds one chosen DicsBean.DicBean for each of fifteen profile dictionaries, such as gender,
 * region and income, in separate public fields with a getter and setter each. Getters return null
 * for any dictionary never set, so readers must treat null as nothing chosen for that dictionary.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.DicsBean;

public class DicSelections {
    /**
     * Setters store the reference as given; passing null clears that selection.
     */
    public void setHobbyDic(DicsBean.DicBean hobbyDic) {
        this.hobbyDic = hobbyDic;
    }

    public void setZodiacDic(DicsBean.DicBean zodiacDic) {
        this.zodiacDic = zodiacDic;
    }

    public void setDrinkDic(DicsBean.DicBean drinkDic) {
        this.drinkDic = drinkDic;
    }

    public void setRegionDic(DicsBean.DicBean regionDic) {
        this.regionDic = regionDic;
    }

    public DicsBean.DicBean getMarriageDic() {
        return marriageDic;
    }

    public DicsBean.DicBean getCareerDic() {
        return careerDic;
    }

    public DicsBean.DicBean getLanguageDic() {
        return languageDic;
    }

    public DicsBean.DicBean getHeightDic() {
        return heightDic;
    }

    public DicsBean.DicBean getEthnicDic() {
        return ethnicDic;
    }

    public DicsBean.DicBean getPetDic() {
        return petDic;
    }

    public DicsBean.DicBean getEducationDic() {
        return educationDic;
    }

    public DicsBean.DicBean getSmokeDic() {
        return smokeDic;
    }

    public DicsBean.DicBean getGenderDic() {
        return genderDic;
    }

    public DicsBean.DicBean getEmotionDic() {
        return emotionDic;
    }

    public DicsBean.DicBean getIncomeDic() {
        return incomeDic;
    }

    public DicsBean.DicBean getHobbyDic() {
        return hobbyDic;
    }

    public DicsBean.DicBean getZodiacDic() {
        return zodiacDic;
    }

    public DicsBean.DicBean getDrinkDic() {
        return drinkDic;
    }

    public DicsBean.DicBean getRegionDic() {
        return regionDic;
    }

    public void setMarriageDic(DicsBean.DicBean marriageDic) {
        this.marriageDic = marriageDic;
    }

    public void setCareerDic(DicsBean.DicBean careerDic) {
        this.careerDic = careerDic;
    }

    public void setLanguageDic(DicsBean.DicBean languageDic) {
        this.languageDic = languageDic;
    }

    public void setHeightDic(DicsBean.DicBean heightDic) {
        this.heightDic = heightDic;
    }

    public void setEthnicDic(DicsBean.DicBean ethnicDic) {
        this.ethnicDic = ethnicDic;
    }

    public void setPetDic(DicsBean.DicBean petDic) {
        this.petDic = petDic;
    }

    public void setEducationDic(DicsBean.DicBean educationDic) {
        this.educationDic = educationDic;
    }

    public void setSmokeDic(DicsBean.DicBean smokeDic) {
        this.smokeDic = smokeDic;
    }

    public void setGenderDic(DicsBean.DicBean genderDic) {
        this.genderDic = genderDic;
    }

    public void setEmotionDic(DicsBean.DicBean emotionDic) {
        this.emotionDic = emotionDic;
    }

    public void setIncomeDic(DicsBean.DicBean incomeDic) {
        this.incomeDic = incomeDic;
    }

    /**
     * Each field holds a single entry, not a list, so every dictionary keeps one selection and
     * setting it again replaces the earlier choice.
     */
    public DicsBean.DicBean genderDic;
    public DicsBean.DicBean regionDic;
    public DicsBean.DicBean careerDic;
    public DicsBean.DicBean heightDic;
    public DicsBean.DicBean incomeDic;
    public DicsBean.DicBean educationDic;
    public DicsBean.DicBean zodiacDic;
    /**
     * Hobby too holds one DicBean here, so more than one hobby cannot be kept in this object.
     */
    public DicsBean.DicBean hobbyDic;
    public DicsBean.DicBean ethnicDic;
    public DicsBean.DicBean marriageDic;
    public DicsBean.DicBean emotionDic;
    public DicsBean.DicBean languageDic;
    public DicsBean.DicBean petDic;
    public DicsBean.DicBean drinkDic;
    public DicsBean.DicBean smokeDic;
}
