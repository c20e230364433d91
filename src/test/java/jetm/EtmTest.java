/*
 * Drives the jetm window end to end: each test starts stubs/EtmDevice.java as a separate process
 * with chosen devices, opens the window through etm.main, and presses its buttons and menu items,
 * found by field name through reflection. Assertions read the table and the stub's printed lines,
 * which a daemon thread gathers into out. Table reads and button presses run on the event thread,
 * and because the window updates asynchronously, checks poll through await. After each test the
 * window is closed and the stub killed, so the next test can bind UDP port 36 again.
 */
package jetm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Runs the jobs through the window that etm.main opens, against the device stand-in
 * stubs/EtmDevice.java on UDP port 36 (root), with -Djetm.broadcast=127.0.0.1 from the pom.
 */
public class EtmTest {
    /**
     * Each record is IP,MASK,MAC,ID as the stub parses it; the stub sends ID in two bytes, so
     * 65535 in C is the largest it can carry, and the table shows it right-aligned in six
     * characters, as in " 65535".
     */
    static final String A = "192.168.1.20,255.255.255.0,00-11-22-33-44-55,300";
    static final String B = "10.0.0.7,255.0.0.0,AA-BB-CC-DD-EE-01,7";
    static final String C = "172.16.5.9,255.255.0.0,DE-AD-BE-EF-00-02,65535";

    /**
     * Synchronized because the reader thread appends while the test thread and the event thread
     * read.
     */
    final List<String> out = Collections.synchronizedList(new ArrayList<>());
    Process device;
    etm wnd;

    @After
    public void stop() throws Exception {
        // A static field outlives each window, so it is set back before the next test.
        etm.m_tmRefresh = 0;
        if (wnd != null) edt(() -> { wnd.dispose(); return null; });
        // Waiting for the exit frees port 36 before the next test's stub binds it.
        if (device != null) device.destroyForcibly().waitFor();
    }

    @Test
    public void startAndRefreshListEveryDevice() throws Exception {
        devices(A, B);
        open();
        assertEquals(Arrays.asList("10.0.0.7", "255.0.0.0", "AA-BB-CC-DD-EE-01", "     7"), row(0));
        assertEquals(Arrays.asList("192.168.1.20", "255.255.255.0", "00-11-22-33-44-55", "   300"), row(1));

        // The stub takes its devices only from its command line, so adding C means restarting it.
        device.destroy();
        device.waitFor();
        devices(A, B, C);
        click(wnd, "jRefresh");
        await(() -> table().getRowCount() == 3);
        assertEquals(Arrays.asList("172.16.5.9", "255.255.0.0", "DE-AD-BE-EF-00-02", " 65535"), row(1));
    }

    @Test
    public void setIpAddressReachesTheDeviceAndTheListRefreshes() throws Exception {
        devices(A, B);
        open();
        select("192.168.1.20");
        setDevice("192.168.1.21", "255.255.0.0", "secret", "jOk");
        await(() -> out.size() >= 5);
        assertEquals(Arrays.asList("device 00-11-22-33-44-55: password secret",
            "device 00-11-22-33-44-55: ip 192.168.1.21 255.255.255.0",
            "device 00-11-22-33-44-55: mask 192.168.1.21 255.255.0.0"), out.subList(2, 5));
        assertEquals("192.168.1.20", row(1).get(0));
        // The new values appear only after the list is queried again, so this polls.
        await(() -> row(1).subList(0, 2).equals(Arrays.asList("192.168.1.21", "255.255.0.0")));
    }

    @Test
    public void setIpAddressRejectsBadInputAndCancel() throws Exception {
        devices(A, B);
        open();
        select("192.168.1.20");
        for (String ip : new String[] {"127.0.0.5", "224.1.2.3", "192.168.1.255", "0.0.0.0", "not an address"}) {
            setDevice(ip, "255.255.255.0", "", "jOk");
            assertEquals(ip, "Invalid IP Address", message());
        }
        // A mask whose ones are not contiguous and the all-ones mask are both refused.
        for (String mask : new String[] {"0.255.255.0", "255.255.255.255"}) {
            setDevice("192.168.1.21", mask, "", "jOk");
            assertEquals(mask, "Invalid subnet mask", message());
        }
        setDevice("192.168.1.21", "255.255.0.0", "secret", "jCancel");
        click(wnd, "jRefresh");
        // Two query lines, one from open and one from this refresh, show that the stub has handled
        // every request sent before the refresh.
        await(() -> out.stream().filter(l -> l.startsWith("query")).count() == 2);
        // The stub prints a device line for each password, IP or mask request it matches, so none
        // means Cancel sent nothing.
        assertFalse(out.toString(), out.stream().anyMatch(l -> l.startsWith("device")));
        assertEquals(Arrays.asList("192.168.1.20", "255.255.255.0"), row(1).subList(0, 2));
    }

    @Test
    public void launchBrowserOpensTheRowsAddress() throws Exception {
        Path log = Path.of("target/browser.log");
        // Deleted first so a line from an earlier run cannot satisfy the wait.
        Files.deleteIfExists(log);
        devices(A, B);
        open();
        select("192.168.1.20");
        click(wnd, "jBrowse");
        await(() -> Files.exists(log) && Files.readAllLines(log).contains("http://192.168.1.20"));
    }

    @Test
    public void printPutsTheTableOnPaper() throws Exception {
        File dir = new File(System.getProperty("user.home"), "PDF");
        // Names present before printing are recorded so only a new, non-empty file counts as the
        // output.
        List<String> before = dir.exists() ? Arrays.asList(dir.list()) : List.of();
        devices(A, B);
        open();
        click(wnd, "jPrint");
        Window dialog = await(() -> window(w -> w instanceof JDialog && ((JDialog) w).getTitle().equals("Print")));
        edt(() -> { ((JButton) find(dialog, c -> c instanceof JButton && ((JButton) c).getText().equals("Print"))).doClick(); return null; });
        File pdf = await(() -> !dir.exists() ? null : Arrays.stream(dir.listFiles()).filter(f -> !before.contains(f.getName()) && f.length() > 0).findFirst().orElse(null));
        // A PDF file begins with the bytes %PDF.
        assertTrue(pdf.getName(), new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
    }

    /** Starts the stand-in as the README does, with these devices, and collects what it prints. */
    void devices(String... list) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "stubs/EtmDevice.java"));
        cmd.addAll(Arrays.asList(list));
        out.clear();
        // Merging stderr into stdout lets a compile or bind error show up in out and in the
        // assertion message.
        device = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(device.getInputStream()));
        Thread t = new Thread(() -> {
            try { for (String l; (l = r.readLine()) != null; ) out.add(l); } catch (IOException e) { }
        });
        // A daemon thread so a reader still blocked on the stream cannot keep the JVM alive.
        t.setDaemon(true);
        t.start();
        // The stub prints its first line only after binding the socket, so waiting for it keeps
        // the window's first query from arriving before anyone listens.
        await(() -> !out.isEmpty());
        assertTrue(out.toString(), out.get(0).startsWith("listening"));
    }

    void open() throws Exception {
        etm.main(new String[0]);
        wnd = (etm) await(() -> window(w -> w instanceof etm));
        await(() -> table().getRowCount() > 0);
    }

    JTable table() throws Exception { return (JTable) get(wnd, "jTable"); }

    List<String> row(int i) throws Exception {
        return edt(() -> {
            List<String> r = new ArrayList<>();
            for (int c = 0; c < 4; c++) r.add((String) table().getValueAt(i, c));
            return r;
        });
    }

    void select(String ip) throws Exception {
        edt(() -> {
            for (int i = 0; i < table().getRowCount(); i++)
                if (table().getValueAt(i, 0).equals(ip)) table().setRowSelectionInterval(i, i);
            return null;
        });
    }

    /** Config > Set IP Address, then the dialog's fields and the named button. */
    void setDevice(String ip, String mask, String password, String button) throws Exception {
        click(wnd, "jIP");
        // The dialog is modal, so click posts the menu press without waiting and the dialog is
        // found by polling.
        Dlg dlg = (Dlg) await(() -> window(w -> w instanceof Dlg));
        edt(() -> {
            ((JTextField) get(dlg, "jIP")).setText(ip);
            ((JTextField) get(dlg, "jMask")).setText(mask);
            ((JTextField) get(dlg, "jPassword")).setText(password);
            ((JButton) get(dlg, button)).doClick();
            return null;
        });
    }

    /** Reads the message that is showing and presses its OK. */
    Object message() throws Exception {
        // Finds any showing window that holds a JOptionPane, searched depth first.
        Window w = await(() -> window(x -> find(x, c -> c instanceof JOptionPane) != null));
        JOptionPane pane = (JOptionPane) find(w, c -> c instanceof JOptionPane);
        // Presses the first button in the pane, which for an error message is its OK.
        edt(() -> { ((JButton) find(pane, c -> c instanceof JButton)).doClick(); return null; });
        return pane.getMessage();
    }

    static void click(Object owner, String item) throws Exception {
        AbstractButton b = (AbstractButton) get(owner, item);
        // invokeLater returns at once; waiting for doClick would block until any modal dialog it
        // opens is closed.
        SwingUtilities.invokeLater(b::doClick);
    }

    static Object get(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared in the owner's own class, not inherited ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static Window window(Predicate<Window> p) {
        return Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && p.test(w)).findFirst().orElse(null);
    }

    static Component find(Container c, Predicate<Component> p) {
        for (Component x : c.getComponents()) {
            Component r = p.test(x) ? x : x instanceof Container ? find((Container) x, p) : null;
            if (r != null) return r;
        }
        return null;
    }

    static <T> T edt(Callable<T> c) throws Exception {
        // Already on the event thread, a task posted with invokeLater could not start until this
        // one returns, so it runs in place.
        if (SwingUtilities.isEventDispatchThread()) return c.call();
        FutureTask<T> f = new FutureTask<>(c);
        SwingUtilities.invokeLater(f);
        // Fails with a TimeoutException if the event thread stays busy for 30 seconds.
        return f.get(30, TimeUnit.SECONDS);
    }

    /** Waits up to 30 s, asking on the event thread, for a value that is neither null nor false. */
    static <T> T await(Callable<T> c) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            // An exception thrown by the check ends the wait at once instead of being retried.
            T v = edt(c);
            if (v != null && !Boolean.FALSE.equals(v)) return v;
        }
        throw new AssertionError("timed out");
    }
}
