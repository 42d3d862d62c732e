/*
 * Holds one set of match preferences, set through the constructor and exposed by getters with no
 * setters. MatProfileData.matchCriteria reads every field to score a profile.
 */
package com.app.product.ama.utilities;

/**
 * The match criteria a member saved. Heights are "feet.inches" strings and family_type is ""
 * when no preference was given.
 */
public class MatCriteriaData {
    /**
     * Both age bounds are inclusive: with 25 and 30, ages 25 through 30 match. Nothing checks that
     * min_age is not above max_age; if it is, no age matches.
     */
    int min_age, max_age;
    /**
     * A null or blank text criterion here is met by any non-null profile value. min_height and
     * max_height go through the same feet.inches parsing as a profile's height, so "5.4" means 64
     * inches.
     */
    String religion, country, lives_in, marital_status, education_level, job_type, min_height, max_height, body_type, skin_tone, family_type;

    public MatCriteriaData(int min_age, int max_age, String religion, String country, String lives_in, String marital_status, String education_level, String job_type, String min_height, String max_height, String body_type, String skin_tone, String family_type) {
        this.min_age = min_age;
        this.max_age = max_age;
        this.religion = religion;
        this.country = country;
        this.lives_in = lives_in;
        this.marital_status = marital_status;
        this.education_level = education_level;
        this.job_type = job_type;
        this.min_height = min_height;
        this.max_height = max_height;
        this.body_type = body_type;
        this.skin_tone = skin_tone;
        this.family_type = family_type;
    }

    public int getMin_age() {
        return min_age;
    }

    public int getMax_age() {
        return max_age;
    }

    public String getReligion() {
        return religion;
    }

    public String getCountry() {
        return country;
    }

    public String getLives_in() {
        return lives_in;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public String getEducation_level() {
        return education_level;
    }

    public String getJob_type() {
        return job_type;
    }

    public String getMin_height() {
        return min_height;
    }

    public String getMax_height() {
        return max_height;
    }

    public String getBody_type() {
        return body_type;
    }

    public String getSkin_tone() {
        return skin_tone;
    }

    public String getFamily_type() {
        return family_type;
    }
}
