/*
 * Runs a grid-uncovering game in a Swing window. Tvoric reads the size and count fields, builds an
 * npole-by-npole grid of Mina buttons, marks nmin random cells and locks the fields. Each click on
 * a cell reaches mouseClicked, which either toggles a flag through flag or uncovers the cell
 * through odkryj, which spreads recursively from cells with no marked neighbours. All board state
 * lives in static fields shared by these methods, and konec clears the grid and counters so a new
 * board can be built.
 */
package dravano;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class Miny extends JFrame implements MouseListener, ActionListener {

    static JPanel top;
    static JButton bvytvor;
    
    static JTextField tfpole, tfmin;
    
    /**
     * Indexed pole[x][y]; x is the outer loop when cells are added, so under GridLayout it selects
     * the row.
     */
    static Mina pole[][];
    static JPanel ppole;
    
    static JMenuBar menubar; 
    static JMenu menu;
    static JMenuItem konec, reset;
    
    /**
     * flags counts placed flags and is capped at nmin; odkryto counts uncovered cells for the win
     * test; both are reset only in konec.
     */
    static int npole, nmin, flags = 0, odkryto = 0;
    
    public Miny() {
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setupGui();
    }
    
    void setupGui() {
        top = new JPanel();
        add(top);
        top.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        top.setLayout(new BorderLayout());
        
        menubar = new JMenuBar();
        menu = new JMenu("Hra");
        
        konec = new JMenuItem("Vzdavam to");
        reset = new JMenuItem("Znovu");
    
        menu.add(konec);
        menu.add(reset);
        
        menubar.add(menu);
        
        setJMenuBar(menubar);
       
        reset.addActionListener(this);
        konec.addActionListener(this);
        
        JPanel controls = new JPanel();
        controls.setLayout(new FlowLayout());
        
        controls.add(new JLabel("Pole: "));
        tfpole = new JTextField("5");
        tfpole.setPreferredSize(new Dimension(100, tfpole.getPreferredSize().height));
        controls.add(tfpole);
        controls.add(new JLabel("Min: "));
        tfmin = new JTextField("5");
        tfmin.setPreferredSize(new Dimension(100, tfmin.getPreferredSize().height));
        controls.add(tfmin);
        bvytvor = new JButton("Vytvor");
        bvytvor.addActionListener(new Tvoric());
        
        controls.add(bvytvor);
        
        top.add(controls, BorderLayout.NORTH);
        
        pack();
   }
    
    public static void main(String[] args) {
        JFrame f = new Miny();
        f.setVisible(true);
    }   
    
    class Tvoric implements ActionListener {
        /**
         * Writes the shared npole and nmin and returns false after showing a dialog on non-numeric
         * text, on a size outside 2 to 10, or on more marked cells than cells minus one; e.g. size
         * 5 allows up to 24.
         */
        boolean validate() {
            try {
                npole = Integer.parseInt(tfpole.getText().trim());
                nmin = Integer.parseInt(tfmin.getText().trim());
            } catch(NumberFormatException numberFormatException) {
                JOptionPane.showMessageDialog(top, "V nastaveni nejsou cisla!");
                return false;
            }
            
            if (npole < 2 || npole > 10) {
                JOptionPane.showMessageDialog(top, "Pole musi byt >1 a <11!");
            } else if (nmin > npole*npole-1) {
                JOptionPane.showMessageDialog(top, "Prilis mnoho min!");
            } else {
                return true;
            }
            return false;
        }
        
        public void actionPerformed(ActionEvent e) {
            if (!validate())
                return;
            
            // Locks the inputs so no second board can be built until konec unlocks them.
            zased(true);
           
            ppole = new JPanel();
            ppole.setPreferredSize(new Dimension(300,300));
            top.add(ppole, BorderLayout.CENTER);
            ppole.setLayout(new GridLayout(npole, npole));
            pole = new Mina[npole][npole];
            
            for (int x = 0; x < npole; x++)
                for (int y = 0; y < npole; y++) {
                    Mina b = new Mina();
                    b.addMouseListener(Miny.this);
                    pole[x][y] = b;
                    ppole.add(b);
                }
                            
            polozMiny();
            
            pack();
        }
        
        void polozMiny() {
            int polozeno = 0;   
            
            // Draws random cells until nmin distinct ones are set, retrying any draw that hits an
            // already set cell; the loop ends because validate keeps nmin below the cell count.
            while(polozeno < nmin) {
                Random rng = new Random();
                int x = rng.nextInt(npole);
                int y = rng.nextInt(npole);
                if (pole[x][y].jetam)
                    continue;
                pole[x][y].jetam = true;
                polozeno++;
            }
        }
    }
    
    void zased(boolean jo) {        
        tfpole.setEnabled(!jo);
        tfmin.setEnabled(!jo);
        bvytvor.setEnabled(!jo);
    }

    /**
     * Ignores uncovered cells and refuses a new flag once flags reaches nmin, so with 5 marked
     * cells a sixth flag does nothing until one is removed.
     */
    private void flag(Coord z) {
        if (pole[z.x][z.y].odkryto)
            return;
        
        if (pole[z.x][z.y].flag) {
            pole[z.x][z.y].setText("");
            flags--;
        }
        else {
            
            if (flags >= nmin)
                return;
             pole[z.x][z.y].setText("X");
             flags++;
        }
        
        pole[z.x][z.y].flag = !pole[z.x][z.y].flag;
    }

    /**
     * Removes the grid, unlocks the inputs and zeroes both counters; pole keeps the old buttons
     * until the next build replaces it.
     */
    private void konec() {        
        if (ppole != null)
            top.remove(ppole);
        zased(false);
        flags = 0;
        odkryto = 0;
        pack();
    }

    private void vyhra() {
        JOptionPane.showMessageDialog(this, "Vyhral jsi!");
        konec();
    }

    void bum() {
        JOptionPane.showMessageDialog(this, "Vybouchnul jsi!");
        konec();
    }

    void odkryj(Coord z) {
        int x = z.x;
        int y = z.y;
        
        // Skipping flagged and already uncovered cells also keeps the recursion below from
        // revisiting a cell.
        if (pole[z.x][z.y].flag || pole[z.x][z.y].odkryto)
            return;
        
        if(pole[x][y].jetam) {
            bum();
            return;
        } else {
            pole[x][y].setEnabled(false);
            pole[x][y].odkryto = true;
        }
        
        // Counts marked cells in the 3x3 block around x,y, skipping indices off the board; the
        // centre is included but cannot be marked, since that case returned above.
        Integer vokoli = 0;
        for (int i = -1; i < 2; i++) {
            for (int j = -1; j < 2; j++) {
                if (x + i < 0 || x + i >= npole || y + j < 0 || y + j >= npole)
                            continue;
                if (pole[x+i][y+j].jetam) {
                    vokoli++;
                }
            }
        }
        
        // With no marked neighbours, each covered neighbour is uncovered recursively; since
        // odkryto is set before recursing, each cell is handled once, e.g. a zero in a corner
        // visits its three neighbours.
        if (vokoli == 0) {
            for (int i = -1; i < 2; i++) {
                for (int j = -1; j < 2; j++) {
                    if (x + i < 0 || x + i >= npole || y + j < 0 || y + j >= npole)
                            continue;
                    
                    if (i == 0 && j == 0)
                        continue;
                    
                    if (!pole[x+i][y+j].odkryto)
                        odkryj(new Coord(x +i, y +j));
                }
            }
        }
        
        // Counted once per newly uncovered cell, so the win test in mouseClicked sees cells opened
        // by the recursion as well.
        odkryto++;
        
        pole[x][y].setText(vokoli.toString());      
    }
    
    /**
     * Finds the clicked button by identity with a full scan; with assertions disabled, a miss
     * yields 0,0.
     */
    Coord getSource(EventObject z) {
        for (int x = 0; x < npole; x++)
            for (int y = 0; y < npole; y++)
                if (pole[x][y] == z.getSource()) {
                    return new Coord(x,y);
                }
        assert(false);
        return new Coord(0, 0);
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
        System.out.println(e.getClickCount());

        Coord z = getSource(e);
        
        // A right click, or a left click with a count of at least two, toggles a flag; any other
        // click uncovers.
        if (e.getButton() == MouseEvent.BUTTON3 || (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() >= 2)) {
            flag(z);
        } else {
            odkryj(z);    
            // Win when every unmarked cell is uncovered: on a 5x5 board with 5 marked cells, 25
            // equals 20 uncovered plus 5.
            if (npole*npole == odkryto + nmin)
                vyhra();
        }
    }

    @Override
    public void mousePressed(MouseEvent me) {}

    @Override
    public void mouseReleased(MouseEvent me) {}

    @Override
    public void mouseEntered(MouseEvent me) {}

    @Override
    public void mouseExited(MouseEvent me) {}

    @Override
    public void actionPerformed(ActionEvent ae) {
        // One menu item exits the program; the other clears the board through konec.
        if (ae.getSource() == konec) {
            System.exit(0);
        } else if (ae.getSource() == reset) {
            konec();
        }
    }

}
