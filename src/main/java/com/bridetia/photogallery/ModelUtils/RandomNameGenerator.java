/*
 * Builds a string of the length given at construction, with each character drawn uniformly from a
 * 62-symbol alphabet by SecureRandom. A length of 10 allows 62^10, about 8.4 × 10^17, different
 * names.
 */
package com.bridetia.photogallery.ModelUtils;

import java.security.SecureRandom;

/**
 * Random letters and digits, used as the name of a hidden copy.
 */
public class RandomNameGenerator {
    private static final String CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private final SecureRandom random = new SecureRandom();
    private final int length;

    /**
     * A length of 0 produces an empty name; a negative length makes the StringBuilder constructor
     * in generate throw.
     */
    public RandomNameGenerator(int length) {
        this.length = length;
    }

    public String generate() {
        StringBuilder name = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            name.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return name.toString();
    }
}
