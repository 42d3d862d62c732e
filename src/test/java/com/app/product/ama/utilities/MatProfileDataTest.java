/*
 * Tests matchCriteria, which scores a profile against eleven criteria: an age range, a height
 * range and nine text fields. The base profile meets all eleven even though its text differs from
 * the criteria in case and surrounding spaces, for example " hindu " against "Hindu" and "INDIA"
 * against "India". Each changed field lowers the score by exactly one.
 */
package com.app.product.ama.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.function.Consumer;

public class MatProfileDataTest {

    private static MatProfileData profile() {
        MatProfileData p = new MatProfileData();
        p.setAge(28);
        p.setHeight("5.11");
        p.setReligion(" hindu ");
        p.setCountry("INDIA");
        p.setLives_in("Guwahati");
        p.setMarital_status("Never Married");
        p.setEducation_level("Graduate");
        p.setJob_type("Private Job");
        p.setBody_type("Slim");
        p.setSkin_tone("Fair");
        p.setFamily_type("Nuclear Family");
        return p;
    }

    /**
     * Age is 22 to 32. Only the height bounds and family type vary between tests.
     */
    private static MatCriteriaData criteria(String minHeight, String maxHeight, String family) {
        return new MatCriteriaData(22, 32, "Hindu", "India", "guwahati ", "never married", "Graduate",
                "Private Job", minHeight, maxHeight, "Slim", "Fair", family);
    }

    @Test
    public void eachOfElevenCriteriaCountsOnce() {
        MatCriteriaData c = criteria("5.7", "6.0", "Nuclear Family");
        assertEquals(11, profile().matchCriteria(c));
        // Each change is applied alone to a fresh profile. Ages 21 and 33 sit just outside 22 to
        // 32, and heights 5.6 and 6.1 sit just outside 5.7 to 6.0, so each bound is shown to cost
        // one point.
        for (Consumer<MatProfileData> miss : Arrays.<Consumer<MatProfileData>>asList(
                p -> p.setAge(21), p -> p.setAge(33), p -> p.setHeight("5.6"), p -> p.setHeight("6.1"),
                p -> p.setReligion("Sikh"), p -> p.setCountry("Nepal"), p -> p.setLives_in("Jorhat"),
                p -> p.setMarital_status("Divorced"), p -> p.setEducation_level("Doctorate"),
                p -> p.setJob_type("Business"), p -> p.setBody_type("Heavy"), p -> p.setSkin_tone("Dark"),
                p -> p.setFamily_type("Joint Family"))) {
            MatProfileData p = profile();
            miss.accept(p);
            assertEquals(10, p.matchCriteria(c));
        }
    }

    @Test
    public void heightsAreFeetAndInchesAndEmptyFamilyTypeIsMet() {
        MatProfileData p = profile();
        // An age equal to the minimum of 22 still matches, so the range includes its bounds.
        p.setAge(22);
        p.setFamily_type("Joint Family");
        // A family type of "" is met by "Joint Family", and a range whose minimum and maximum are
        // both 5.11 matches 5.11.
        assertEquals(11, p.matchCriteria(criteria("5.11", "5.11", "")));
        p.setHeight("5.9");
        // Heights compare as feet and inches, so 5.9 (5 ft 9 in) lies between 5.7 and 5.10. Read
        // as decimals, 5.9 would exceed 5.10. A blank " " family type also counts as met.
        assertEquals(11, p.matchCriteria(criteria("5.7", "5.10", " ")));
        // Here 5.9 falls below the minimum of 5.10, so only the height misses.
        assertEquals(10, p.matchCriteria(criteria("5.10", "6.0", "")));
    }
}
