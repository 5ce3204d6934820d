/*
 * Drives the mine-grid window that Miny.main opens, through Miny's static components on the Swing
 * event thread, and checks cell texts, counters and dialogs after each simulated click. Each test
 * gets a new window in start, and zavri presses the reset item and disposes the frame. hra fixes
 * where the mines are by overwriting every cell after a board is created. Dialogs are found by
 * polling the open windows from the test thread. The last test runs this class's main in a
 * separate JVM.
 */
package dravano;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each job through the window that main() opens; the dialogs are read and closed by the test.
 */
public class MinyTest {

    @Before
    public void start() throws Exception {
        // edt waits for main, so the window and the static fields exist before any test reads
        // them.
        edt(() -> Miny.main(new String[0]));
    }

    @After
    public void zavri() throws Exception {
        edt(() -> {
            // After a reset, jeKonec's checks hold: zero counters and enabled settings; the frame
            // is disposed only after that.
            Miny.reset.doClick();
            ((Window) Miny.top.getTopLevelAncestor()).dispose();
        });
    }

    /** Runs r on the event thread; a dialog that nobody closes fails the test instead of hanging it. */
    static void edt(Runnable r) throws Exception {
        FutureTask<Object> t = new FutureTask<>(r, null);
        SwingUtilities.invokeLater(t);
        // get also rethrows anything r threw, wrapped in an ExecutionException, so a failed
        // assertion inside an edt block fails the test.
        t.get(10, TimeUnit.SECONDS);
    }

    /** Runs r on the event thread and returns the message of the dialog it opens, closing it. */
    static String zprava(Runnable r) throws Exception {
        // Not edt: a modal dialog keeps r blocked on the event thread until it closes, so waiting
        // for r here would time out.
        SwingUtilities.invokeLater(r);
        // 500 polls of 20 ms give the dialog about ten seconds to appear.
        for (int i = 0; i < 500; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) {
                    // The casts expect a JOptionPane dialog, whose option pane is the first child
                    // of the content pane.
                    String m = (String) ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
                    edt(w::dispose);
                    // This empty task runs only after the event thread has handled what followed
                    // the dialog, so the game state is settled when the caller asserts.
                    edt(() -> {});
                    return m;
                }
            Thread.sleep(20);
        }
        // fail throws, so the return below is never reached.
        fail("zadny dialog");
        return null;
    }

    static void nastav(String pole, String min) {
        Miny.tfpole.setText(pole);
        Miny.tfmin.setText(min);
        // doClick runs the create button's listeners at once, so callers run nastav on the event
        // thread.
        Miny.bvytvor.doClick();
    }

    /** A new game whose only mines are the given cells, as x, y pairs. */
    static void hra(int npole, int... miny) throws Exception {
        edt(() -> {
            // The mine count is half the pair count: hra(3, 0, 0, 2, 0) asks for 2 mines on a 3 by
            // 3 board.
            nastav("" + npole, "" + miny.length / 2);
            // Cells are indexed [x][y].
            for (Mina[] radek : Miny.pole)
                for (Mina m : radek)
                    m.jetam = false;
            for (int i = 0; i < miny.length; i += 2)
                Miny.pole[miny[i]][miny[i + 1]].jetam = true;
        });
    }

    static void klik(int x, int y, int tlacitko, int pocet) {
        Mina m = Miny.pole[x][y];
        // dispatchEvent delivers the click to the cell's listeners at once; pocet is the click
        // count.
        m.dispatchEvent(new MouseEvent(m, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, pocet, false, tlacitko));
    }

    static void odkryj(int x, int y) throws Exception {
        edt(() -> klik(x, y, MouseEvent.BUTTON1, 1));
    }

    static void vlajka(int x, int y) throws Exception {
        edt(() -> klik(x, y, MouseEvent.BUTTON3, 1));
    }

    static void jeKonec() {
        // A finished game leaves one component in top, the settings enabled and both counters at
        // zero.
        assertEquals(1, Miny.top.getComponentCount());
        assertTrue(Miny.tfpole.isEnabled() && Miny.tfmin.isEnabled() && Miny.bvytvor.isEnabled());
        assertEquals(0, Miny.flags);
        assertEquals(0, Miny.odkryto);
    }

    @Test
    public void oknoMaMenuANastaveni() {
        assertTrue(Miny.top.isShowing());
        assertEquals("Hra", Miny.menu.getText());
        assertEquals("Vzdavam to", Miny.menu.getItem(0).getText());
        assertEquals("Znovu", Miny.menu.getItem(1).getText());
        assertEquals("5", Miny.tfpole.getText());
        assertEquals("5", Miny.tfmin.getText());
        assertEquals("Vytvor", Miny.bvytvor.getText());
    }

    @Test
    public void vytvorPolozPresnePocetMin() throws Exception {
        edt(() -> nastav(" 5 ", " 24 "));
        // 5 by 5 gives 25 cells; the padded input is accepted.
        assertEquals(25, Miny.ppole.getComponentCount());
        int miny = 0;
        for (Mina[] radek : Miny.pole)
            for (Mina m : radek)
                miny += m.jetam ? 1 : 0;
        assertEquals(24, miny);
        assertFalse(Miny.tfpole.isEnabled() || Miny.tfmin.isEnabled() || Miny.bvytvor.isEnabled());
    }

    @Test
    public void spatneNastaveniNeudelaPole() throws Exception {
        // A non-number, a size of 11 and 25 mines on 25 cells each give their own message and no
        // board.
        assertEquals("V nastaveni nejsou cisla!", zprava(() -> nastav("5", "x")));
        assertEquals("Pole musi byt >1 a <11!", zprava(() -> nastav("11", "5")));
        assertEquals("Prilis mnoho min!", zprava(() -> nastav("5", "25")));
        assertEquals(1, Miny.top.getComponentCount());
        assertTrue(Miny.bvytvor.isEnabled());
    }

    @Test
    public void odkrytaBunkaUkazeSousedniMiny() throws Exception {
        hra(3, 0, 0, 2, 0);
        odkryj(1, 1);
        // (1,1) touches both mines, (0,0) and (2,0); clicking it again leaves odkryto at 1.
        assertEquals("2", Miny.pole[1][1].getText());
        assertFalse(Miny.pole[1][1].isEnabled());
        assertEquals(1, Miny.odkryto);
        odkryj(1, 1);
        odkryj(1, 1);
        assertEquals(1, Miny.odkryto);
        assertEquals("2", Miny.pole[1][1].getText());
        assertTrue(Miny.ppole.isShowing());
    }

    @Test
    public void nulaOdkryjeSousedyAleNeVlajku() throws Exception {
        hra(4, 0, 0, 3, 3);
        vlajka(0, 3);
        odkryj(0, 2);
        assertEquals("0", Miny.pole[0][2].getText());
        assertEquals("1", Miny.pole[1][1].getText());
        assertEquals("X", Miny.pole[0][3].getText());
        assertFalse(Miny.pole[0][3].odkryto || Miny.pole[0][0].odkryto || Miny.pole[3][3].odkryto);
        // 16 cells, less 2 mines and the flagged (0,3), gives 13 cells opened by the spreading
        // zero.
        assertEquals(13, Miny.odkryto);
    }

    @Test
    public void vlajkyNejvyseTolikKolikMin() throws Exception {
        hra(3, 0, 0);
        odkryj(0, 1);
        vlajka(0, 1);
        assertEquals("1", Miny.pole[0][1].getText());
        // With one mine only one flag is allowed, so (1,1) stays blank.
        vlajka(0, 0);
        vlajka(1, 1);
        assertEquals("X", Miny.pole[0][0].getText());
        assertEquals("", Miny.pole[1][1].getText());
        odkryj(0, 0);
        assertFalse(Miny.pole[0][0].odkryto);
        vlajka(0, 0);
        assertEquals("", Miny.pole[0][0].getText());
        // The flag freed at (0,0) can now go to (1,1); a double left click places it there.
        edt(() -> klik(1, 1, MouseEvent.BUTTON1, 2));
        assertEquals("X", Miny.pole[1][1].getText());
        assertEquals(1, Miny.flags);
    }

    @Test
    public void minaIVyhraKonciHru() throws Exception {
        hra(3, 0, 0);
        vlajka(2, 2);
        odkryj(0, 1);
        assertEquals("Vybouchnul jsi!", zprava(() -> klik(0, 0, MouseEvent.BUTTON1, 1)));
        jeKonec();
        // A 2 by 2 board with 3 mines; opening its one safe cell wins with only one mine flagged.
        hra(2, 0, 0, 0, 1, 1, 0);
        vlajka(0, 0);
        assertEquals("Vyhral jsi!", zprava(() -> klik(1, 1, MouseEvent.BUTTON1, 1)));
        jeKonec();
    }

    @Test
    public void znovuUkonciHru() throws Exception {
        hra(3, 0, 0);
        vlajka(0, 0);
        odkryj(0, 1);
        edt(() -> Miny.reset.doClick());
        jeKonec();
        edt(() -> nastav("4", "2"));
        assertEquals(16, Miny.ppole.getComponentCount());
        assertTrue(Miny.ppole.isShowing());
    }

    @Test
    public void vzdavamToUkonciProgram() throws Exception {
        // A child JVM, because the menu item must end the whole process.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), MinyTest.class.getName()).inheritIO().start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }

    /** The child program of vzdavamToUkonciProgram: the real window, then its Vzdavam to item. */
    public static void main(String[] args) throws Exception {
        edt(() -> Miny.main(args));
        edt(() -> Miny.konec.doClick());
        // Reached only if the item did not exit; status 1 fails the exit-value assertion.
        System.exit(1);
    }
}
