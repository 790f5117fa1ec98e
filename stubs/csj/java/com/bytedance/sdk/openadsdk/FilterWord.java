// Stand-in for the CSJ SDK class FilterWord (not the real SDK): one reason a user can give for disliking an ad.
package com.bytedance.sdk.openadsdk;

public class FilterWord {

    private final String name;

    FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
