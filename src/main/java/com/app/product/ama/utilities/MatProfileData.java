/*
 * Holds one matrimonial profile as plain getters and setters, and scores it against a
 * MatCriteriaData. matchCriteria adds one point per criterion met, using inches to turn
 * feet.inches heights into whole inches and same to compare text fields. The score is only
 * returned; storing it, or a percentage made from it, in the matchCriteria text field is left to
 * the caller.
 */
package com.app.product.ama.utilities;

/**
 * One matrimonial profile. Height is a "feet.inches" string; matchCriteria holds the match
 * percentage as text once it has been computed.
 */
public class MatProfileData {
    /**
     * The matchCriteria field is text set through setMatchCriteria. The
     * matchCriteria(MatCriteriaData) method returns a count and never writes it.
     */
    int uid, age, contact_privacy;
    String name, contact, body_type, country, education_level, family_type, height, job_type, lives_in, marital_status, religion, skin_tone, gender, non_veg, about, smokes, drinks, matchCriteria;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public int getContact_privacy() {
        return contact_privacy;
    }

    public void setContact_privacy(int contact_privacy) {
        this.contact_privacy = contact_privacy;
    }

    public String getBody_type() {
        return body_type;
    }

    public void setBody_type(String body_type) {
        this.body_type = body_type;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEducation_level() {
        return education_level;
    }

    public void setEducation_level(String education_level) {
        this.education_level = education_level;
    }

    public String getFamily_type() {
        return family_type;
    }

    public void setFamily_type(String family_type) {
        this.family_type = family_type;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getJob_type() {
        return job_type;
    }

    public void setJob_type(String job_type) {
        this.job_type = job_type;
    }

    public String getLives_in() {
        return lives_in;
    }

    public void setLives_in(String lives_in) {
        this.lives_in = lives_in;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public void setMarital_status(String marital_status) {
        this.marital_status = marital_status;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getSkin_tone() {
        return skin_tone;
    }

    public void setSkin_tone(String skin_tone) {
        this.skin_tone = skin_tone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNon_veg() {
        return non_veg;
    }

    public void setNon_veg(String non_veg) {
        this.non_veg = non_veg;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getSmokes() {
        return smokes;
    }

    public void setSmokes(String smokes) {
        this.smokes = smokes;
    }

    public String getDrinks() {
        return drinks;
    }

    public void setDrinks(String drinks) {
        this.drinks = drinks;
    }

    public String getMatchCriteria() {
        return matchCriteria;
    }

    public void setMatchCriteria(String matchCriteria) {
        this.matchCriteria = matchCriteria;
    }

    /**
     * Counts how many of the 11 criteria this profile meets: age and height ranges (inclusive),
     * then religion, country, lives_in, marital status, education level, job type, body type,
     * skin tone and family type. Text is compared trimmed and ignoring case; an empty criterion
     * is met by any profile, and a null profile value meets nothing.
     */
    public int matchCriteria(MatCriteriaData c) {
        int count = 0;
        // Example: age 30 with bounds 25 to 30 scores the age point.
        if (age >= c.getMin_age() && age <= c.getMax_age())
            count++;
        // Example: height "5.6" is 66, and bounds "5.4" to "6.0" are 64 and 72, so the height
        // point counts.
        int h = inches(height), min = inches(c.getMin_height()), max = inches(c.getMax_height());
        // If any of the three heights cannot be read, inches gives -1 and the height point is not
        // scored.
        if (h >= 0 && min >= 0 && max >= 0 && h >= min && h <= max)
            count++;
        if (same(religion, c.getReligion())) count++;
        if (same(country, c.getCountry())) count++;
        if (same(lives_in, c.getLives_in())) count++;
        if (same(marital_status, c.getMarital_status())) count++;
        if (same(education_level, c.getEducation_level())) count++;
        if (same(job_type, c.getJob_type())) count++;
        if (same(body_type, c.getBody_type())) count++;
        if (same(skin_tone, c.getSkin_tone())) count++;
        if (same(family_type, c.getFamily_type())) count++;
        // The result ranges from 0 to 11, one point per check above.
        return count;
    }

    /**
     * The null test on value comes first, so a null value fails even against a blank criterion. A
     * null criterion is handled like a blank one.
     */
    private static boolean same(String value, String criterion) {
        if (value == null)
            return false;
        if (criterion == null || criterion.trim().isEmpty())
            return true;
        return value.trim().equalsIgnoreCase(criterion.trim());
    }

    /**
     * "5.11" is 5 ft 11 in, so 71. A missing part counts as 0; -1 when it cannot be read.
     */
    private static int inches(String feetInches) {
        if (feetInches == null)
            return -1;
        try {
            // The dot is escaped because split takes a regular expression, where a bare dot would
            // match every character.
            String[] parts = feetInches.trim().split("\\.");
            // An empty string splits into one empty part and reads as 0. ".5" reads as 5 inches,
            // and "5." reads as 60 since split drops a trailing empty part.
            int feet = parts.length > 0 && !parts[0].isEmpty() ? Integer.parseInt(parts[0]) : 0;
            // Parts after the second are ignored, so "5.11.2" still reads as 71.
            int in = parts.length > 1 && !parts[1].isEmpty() ? Integer.parseInt(parts[1]) : 0;
            // Inches are not limited to 0 through 11: "5.13" reads as 73.
            return feet * 12 + in;
        } catch (NumberFormatException e) {
            // Non-numeric parts such as "five.6" end here.
            return -1;
        }
    }
}
