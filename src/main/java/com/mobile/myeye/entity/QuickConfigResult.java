/*
 * Stores a pair of integers x and y and derives two flags from their parity: even x sets cross,
 * even y sets vertical. The constructor and setX/setY keep the flags in step, while setCross and
 * setVertical overwrite a flag without touching x or y. An SDK network config struct can be
 * attached separately.
 */
package com.mobile.myeye.entity;

import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;

public class QuickConfigResult {
    private int x;
    private int y;
    private boolean vertical;
    private boolean cross;

    private SDK_CONFIG_NET_COMMON_V2 common;

    public QuickConfigResult(int x, int y) {
        this.x = x;
        this.y = y;

        // For example x = 4 gives cross true and x = 7 gives false; a negative odd x yields -1,
        // hits default and leaves cross at its previous value, which is false when it is still
        // unset here.
        switch(x % 2) {
            case 0: this.cross = true; break;
            case 1: this.cross = false; break;
            default:break;
        }

        switch(y % 2) {
            case 0: this.vertical = true; break;
            case 1: this.vertical = false; break;
            default:break;
        }
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;


        // Re-derives cross for the new x by the same parity rule; a negative odd x leaves the
        // previous cross value in place.
        switch(x % 2){
            case 0: this.setCross(true); break;
            case 1: this.setCross(false); break;
            default:break;
        }
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;

        // Same rule for y and vertical: y = 2 sets vertical true, y = 3 sets it false.
        switch(y % 2){
            case 0: this.setVertical(true); break;
            case 1: this.setVertical(false); break;
            default:break;
        }
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public boolean isCross() {
        return cross;
    }

    public void setCross(boolean cross) {
        this.cross = cross;
    }

    public SDK_CONFIG_NET_COMMON_V2 getCommon() {
        return common;
    }

    public void setCommon(SDK_CONFIG_NET_COMMON_V2 common) {
        this.common = common;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof QuickConfigResult){
            // Two results match only if this one's x and y are both nonzero and both equal the
            // other's; for example (0, 5) never matches, even another (0, 5).
            return this.getX() != 0 && this.getY() != 0
                    && this.x == ((QuickConfigResult) o).getX() && this.y == ((QuickConfigResult) o).getY();
        }
        // Any other type falls back to Object identity.
        return super.equals(o);
    }

    @Override
    public String toString() {
        return "QuickConfigResult [x=" + x + ", y=" + y + ", vertical=" + vertical + ", cross=" + cross + "]";
    }
}
