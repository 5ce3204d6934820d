/*
 * A Swing button that also carries three per-cell board flags.
 */
package dravano;

import javax.swing.JButton;

class Mina extends JButton {
    public boolean jetam;
    public boolean flag = false;
    public boolean odkryto = false;
    
    public Mina() {
        
    }
}
