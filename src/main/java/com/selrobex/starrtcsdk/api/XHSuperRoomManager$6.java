/*
 * Fills a lookup table that maps each XHSuperRoomType constant's ordinal to a fixed case number:
 * LoginPublic to 1, LoginSpecify to 2, GlobalPublic to 3. Slots that are not assigned stay 0.
 */
package com.selrobex.starrtcsdk.api;

class XHSuperRoomManager$6 {
    static final /* synthetic */ int[] $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHSuperRoomType = new int[XHConstants.XHSuperRoomType
            .values().length];

    static {
        // Each assignment is guarded separately. If one constant is missing at run time
        // (NoSuchFieldError), only that slot stays 0 and the others are still filled.
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHSuperRoomType[XHConstants.XHSuperRoomType
                    .XHSuperRoomTypeLoginPublic
                    .ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHSuperRoomType[XHConstants.XHSuperRoomType
                    .XHSuperRoomTypeLoginSpecify
                    .ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHSuperRoomType[XHConstants.XHSuperRoomType
                    .XHSuperRoomTypeGlobalPublic
                    .ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
    }
}
