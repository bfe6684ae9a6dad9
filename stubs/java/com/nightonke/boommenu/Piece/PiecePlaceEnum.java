// Stand-in for BoomMenu's PiecePlaceEnum (com.nightonke:boommenu, not served by Maven Central): how the dots on the menu button are laid out.
package com.nightonke.boommenu.Piece;

public enum PiecePlaceEnum {
    /**
     * Only DOT_6_2 is defined here, while BoomMenu's enum has many DOT and HAM piece places.
     */
    DOT_6_2(6, 2);

    public final int pieces;
    public final int rows;

    PiecePlaceEnum(int pieces, int rows) {
        this.pieces = pieces;
        this.rows = rows;
    }
}
