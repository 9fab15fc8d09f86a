/*
 * Forwards mouse events to an EncryptKeyStore: a popup-trigger release opens its store table popup
 * menu, and a double click calls showProperties.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class EncryptKeyStoreClosure extends MouseAdapter {

    final EncryptKeyStore store;

    EncryptKeyStoreClosure(EncryptKeyStore store) {
        this.store = store;
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            store.displayStoreTablePopupMenu(store, e);
        }
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            store.showProperties();
        }
    }
}
