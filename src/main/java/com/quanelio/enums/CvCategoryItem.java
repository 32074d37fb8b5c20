/*
 * Maps each CV category id string to an icon drawable and to two activities: one used when the
 * category is not complete and one used when it is. Lookups scan the constants in declaration
 * order and compare ids exactly. The icon lookup falls back to the custom category's icon, while
 * the activity lookup returns null for unknown ids. Several categories share the generic
 * title/description activity, and the description-only ones use the same class for both targets.
 */
package com.quanelio.enums;

import com.quanelio.connectcvappandroid.R;
import com.quanelio.connectcvappandroid.cv.CvCategoryItemsActivity;
import com.quanelio.connectcvappandroid.cv.CvCertificateActivity;
import com.quanelio.connectcvappandroid.cv.CvDescCategoryActivity;
import com.quanelio.connectcvappandroid.cv.CvEducationActivity;
import com.quanelio.connectcvappandroid.cv.CvEmploymentHistoryActivity;
import com.quanelio.connectcvappandroid.cv.CvImmigrationActivity;
import com.quanelio.connectcvappandroid.cv.CvLanguageActivity;
import com.quanelio.connectcvappandroid.cv.CvPubliActivity;
import com.quanelio.connectcvappandroid.cv.CvReferenceActivity;
import com.quanelio.connectcvappandroid.cv.CvSkillDetailsActivity;
import com.quanelio.connectcvappandroid.cv.CvSkillItemsActivity;
import com.quanelio.connectcvappandroid.cv.CvTitleDescCategoryActivity;

public enum CvCategoryItem {

    /**
     * Arguments are the category id, the icon, the activity for the not-complete case and the one
     * for the complete case; ids are not contiguous, e.g. ref is "10" and lang "20".
     */
    job("1", R.drawable.suitcase_808180, CvEmploymentHistoryActivity.class, CvCategoryItemsActivity.class),

    edu("2", R.drawable.graduation_cap_808180, CvEducationActivity.class, CvCategoryItemsActivity.class),

    skill("3", R.drawable.star_808180, CvSkillDetailsActivity.class, CvSkillItemsActivity.class),

    pub("4", R.drawable.book_808180, CvPubliActivity.class, CvCategoryItemsActivity.class),

    cert("5", R.drawable.certificate_808180, CvCertificateActivity.class, CvCategoryItemsActivity.class),

    immi("6", R.drawable.exchange_808180, CvImmigrationActivity.class, CvCategoryItemsActivity.class),

    ref("10", R.drawable.heart_808180, CvReferenceActivity.class, CvCategoryItemsActivity.class),

    lang("20", R.drawable.comments_808180, CvLanguageActivity.class, CvCategoryItemsActivity.class),

    deg("21", R.drawable.columns_808180, CvTitleDescCategoryActivity.class, CvCategoryItemsActivity.class),

    mem("22", R.drawable.group_808180, CvTitleDescCategoryActivity.class, CvCategoryItemsActivity.class),

    ach("19", R.drawable.trophy_808180, CvTitleDescCategoryActivity.class, CvCategoryItemsActivity.class),

    /**
     * From here on both targets are the same description-only activity, so the complete flag does
     * not change the result for these ids.
     */
    state("26", R.drawable.dot_circle_o_808180, CvDescCategoryActivity.class, CvDescCategoryActivity.class),

    interest("18", R.drawable.futbol_o_808180, CvDescCategoryActivity.class, CvDescCategoryActivity.class),

    sact("24", R.drawable.university_808180, CvDescCategoryActivity.class, CvDescCategoryActivity.class),

    oact("25", R.drawable.plus_square_808180, CvDescCategoryActivity.class, CvDescCategoryActivity.class),

    custom("27", R.drawable.cog_808180, CvDescCategoryActivity.class, CvDescCategoryActivity.class),

    summary("7", R.drawable.th_list_808180, CvDescCategoryActivity.class, CvDescCategoryActivity.class),

    objective("8", R.drawable.crosshairs_808180, CvDescCategoryActivity.class, CvDescCategoryActivity.class),

    pach("30", R.drawable.trophy_808180, CvDescCategoryActivity.class, CvDescCategoryActivity.class);

    /**
     * Fields are not final and have public setters, so a change made through a setter alters the
     * single shared constant for the whole process.
     */
    private String categoryId;
    private int imageId;
    private Class<?> targetClass;
    private Class<?> targetItemClass;

    private CvCategoryItem(String categoryId, int imageId, Class<?> targetClass, Class<?> targetItemClass) {
        this.categoryId = categoryId;
        this.imageId = imageId;
        this.targetClass = targetClass;
        this.targetItemClass = targetItemClass;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    public Class<?> getTargetItemClass() {
        return targetItemClass;
    }

    public void setTargetItemClass(Class<?> targetItemClass) {
        this.targetItemClass = targetItemClass;
    }

    /**
     * Returns the icon of the first constant whose id is exactly equal; a null or unknown id, e.g.
     * "99", gets the icon of the custom category.
     */
    public static int getImageIdByCategoryId(String categoryId) {
        for (CvCategoryItem item : CvCategoryItem.values()) {
            if (item.getCategoryId().equals(categoryId)) {
                return item.getImageId();
            }
        }
        return custom.getImageId();
    }

    /**
     * complete chooses targetItemClass over targetClass: for "1" it gives the items list activity
     * when true and the employment history activity when false. complete must not be null on a
     * matching id because it is unboxed; an unknown id returns null without reading it.
     */
    public static Class<?> getTargetClassByCategoryId(String categoryId, Boolean complete) {
        for (CvCategoryItem item : CvCategoryItem.values()) {
            if (item.getCategoryId().equals(categoryId)) {
                if (complete) {
                    return item.getTargetItemClass();
                }
                return item.getTargetClass();
            }
        }
        return null;
    }
}
