// Stand-in for the AMap search SDK (com.amap.api.services), which no registry serves: one input tip.
package com.amap.api.services.help;

public class Tip {

    private final String name;

    public Tip(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
