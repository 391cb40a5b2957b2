/*
 * Runs a client screen with two floating windows: MAIN lists single key binds and CHAIN edits
 * key-triggered chains of timed text steps, both changing BindStore.BINDS and BindStore.CHAINS in
 * place and saving through BindStore.save. Each frame advances the open or close progress and the
 * chain-window fade, rebuilds the chain layout, smooths both scroll positions and sets the blur
 * option before drawing. The mouse handlers find hits with the same geometry helpers and layout
 * the drawing uses, so a layout change must be made in both places. The edit state (editKind,
 * editIdx, editStep) and the listen state (listenKind, listenIdx) are shared by the mouse, key and
 * character handlers, and commitEdit runs before the target changes. Window geometry and chainOpen
 * are static, so they outlast any single screen instance.
 */
package ru.quavanex.client;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1074;
import net.minecraft.class_10799;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_7172;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class BindScreen extends class_437 {
    // Texture sizes (device px) for pills and corner slices; pick() chooses
    // the smallest one that covers the target size.
    private static final int[] PILL_N = {32, 64, 128, 256};
    /**
     * Each corner sheet is a 3x3 grid of r-sized cells, as box() reads it, so a size of r means a
     * 3r-square texture.
     */
    private static final int[] CORNER_N = {32, 64, 128};
    /**
     * The texture arrays share their index with the size arrays, so the one index pick() returns
     * selects both the size and the texture.
     */
    private static final class_2960[] PILLS = new class_2960[PILL_N.length];
    private static final class_2960[] CORNERS = new class_2960[CORNER_N.length];

    static {
        // Static initializers run in textual order, so the size arrays and the empty texture
        // arrays above already exist when these loops fill them.
        for (int i = 0; i < PILL_N.length; i++)
            PILLS[i] = class_2960.method_60655("quavanex", "textures/gui/pill_" + PILL_N[i] + ".png");
        for (int i = 0; i < CORNER_N.length; i++)
            CORNERS[i] = class_2960.method_60655("quavanex", "textures/gui/corner_" + CORNER_N[i] + ".png");
    }
    /**
     * Icons are read as whole 48x48 textures and scaled by icon().
     */
    private static final class_2960 ICON_PLUS = class_2960.method_60655("quavanex", "textures/gui/icon_plus.png");
    private static final class_2960 ICON_CROSS = class_2960.method_60655("quavanex", "textures/gui/icon_cross.png");
    private static final class_2960 ICON_GRIP = class_2960.method_60655("quavanex", "textures/gui/icon_grip.png");

    // Layout (GUI px). Both windows keep their size and position across
    // open/close; only the chain window fades in and out.
    private static final int PANEL_R = 24;
    /**
     * HEADER is the drag band at the top of each window; the list starts HEADER + GAP below the
     * window top.
     */
    private static final int HEADER = 42;
    /**
     * Each list slot advances RH + GAP = 30 GUI px.
     */
    private static final int RH = 26, GAP = 4;
    private static final int BIND_W = 52, DELAY_W = 40;
    private static final int ADD_H = 22;
    /**
     * MENU_H fits two 24-px items at offsets 6 and 34 with a 6-px bottom margin: 34 + 24 + 6 = 64.
     */
    private static final int WIN_GAP = 8, MENU_W = 100, MENU_H = 64;
    private static final int BLUR_MAX = 5;
    /**
     * Seconds for progress to go from 0 to 1, or back on close.
     */
    private static final float DURATION = 0.85f; // open/close anim

    // Chain-list row kinds.
    private static final int R_HEADER = 0, R_STEP = 1, R_ADD = 2;

    /** Resizable, draggable floating window. */
    @Environment(EnvType.CLIENT)
    private static final class Win {
        /**
         * x = -1 marks a window that has never been placed: init centers MAIN and openChain calls
         * placeChain for CHAIN. Doubles let drag deltas build up fractional movement, and the i*
         * getters round it for drawing and hit tests.
         */
        double x = -1, y, w, h;
        /**
         * The minimums are enforced by clampWin, placeChain and resize drags.
         */
        final int minW, minH;

        Win(double w, double h, int minW, int minH) {
            this.w = w;
            this.h = h;
            this.minW = minW;
            this.minH = minH;
        }

        /**
         * The rounded accessors are the only coordinates used for drawing and hit testing.
         */
        int ix() {
            return (int) Math.round(x);
        }

        int iy() {
            return (int) Math.round(y);
        }

        int iw() {
            return (int) Math.round(w);
        }

        int ih() {
            return (int) Math.round(h);
        }

        /**
         * Uses a 6-px margin, so windows closer than 6 px count as overlapping. Example: MAIN
         * spans x 100..300, and CHAIN at x = 305 overlaps because 305 < 306, while CHAIN at 306
         * does not. placeChain leaves WIN_GAP = 8, so a placed window is never blocked.
         */
        boolean overlaps(Win o) {
            return x < o.x + o.w + 6 && x + w + 6 > o.x && y < o.y + o.h + 6 && y + h + 6 > o.y;
        }
    }

    /** Exponential smoothing toward a scroll target. */
    @Environment(EnvType.CLIENT)
    private static final class Scroll {
        /**
         * The wheel and scrollToStep set target; pos is the value actually drawn.
         */
        double target, pos;

        int get() {
            return (int) Math.round(pos);
        }

        /**
         * Clamps target into [0, max] and then moves pos by the fraction min(1, dt*16) of the
         * remaining gap. At dt = 0.016 that is about 26% per frame; at dt >= 0.0625 it jumps
         * straight there. Within 0.3 px it snaps to the target.
         */
        void update(float dt, int max) {
            target = Math.max(0, Math.min(target, max));
            pos += (target - pos) * Math.min(1, dt * 16);
            if (Math.abs(target - pos) < 0.3) pos = target;
        }
    }

    /**
     * type is one of R_HEADER, R_STEP or R_ADD; step is -1 for header and add rows; off is the y
     * offset from the list top before scrolling.
     */
    @Environment(EnvType.CLIENT)
    private record Row(int type, int chain, int step, int off, int h) {
    }

    @Environment(EnvType.CLIENT)
    private static final class ChainLayout {
        /**
         * top and bottom hold each chain card's extent in the same offset space as Row.off, and
         * height is the last card's bottom.
         */
        final List<Row> rows = new ArrayList<>();
        int[] top = new int[0], bottom = new int[0];
        int height;
    }

    /**
     * These are the store's own lists, so every add, remove or field write here changes the stored
     * data directly.
     */
    private final List<Bind> binds = BindStore.BINDS;
    private final List<Chain> chains = BindStore.CHAINS;
    /**
     * Caches localized chain names by list index; init clears it so the names are resolved again.
     */
    private final Map<Integer, String> chainNames = new HashMap<>();

    /**
     * Static, so size and position carry over from one screen instance to the next.
     */
    private static final Win MAIN = new Win(200, 160, 180, 130);
    private static final Win CHAIN = new Win(210, 160, 190, 130);
    /**
     * Static as well; chainAnim starts from it, so a screen reopened with the chain window open
     * shows that window at once.
     */
    private static boolean chainOpen;
    private final Scroll mainScroll = new Scroll();
    private final Scroll chainScroll = new Scroll();

    private String title = "", placeholder = "", emptyHint = "";
    private String bindText = "", waitText = "";
    private String menuBind = "", menuChain = "";
    private String chainTitle = "", chainButton = "", addStep = "", secUnit = "", chainEmpty = "";

    /**
     * editStep only matters for kinds 2 and 3; editIdx is a bind index for kind 1 and a chain
     * index otherwise.
     */
    private int editKind, editIdx, editStep; // 0 none · 1 bind text · 2 chain text · 3 delay
    /**
     * Text typed for a delay; it becomes a number only in commitEdit.
     */
    private String delayBuf = "";
    private int listenKind, listenIdx; // 0 none · 1 bind · 2 chain
    /**
     * Not null from a press on a header or grip until the mouse is released; dragMode says whether
     * it moves or resizes.
     */
    private Win dragWin;
    private int dragMode; // 1 move · 2 resize
    private boolean menuOpen;
    /**
     * -1 means not yet captured; init captures the blur level once before rendering changes it,
     * and removal restores it.
     */
    private int savedBlur = -1;
    private boolean closing;
    /**
     * progress runs from 0 to 1 as the screen opens; alpha is the factor color() applies to every
     * drawn alpha.
     */
    private float progress, alpha, chainAnim = chainOpen ? 1 : 0;
    /**
     * Timestamp of the last frame, used to compute dt.
     */
    private long lastFrame = class_156.method_658();

    /**
     * Static cache of key names already clipped to the key-button width.
     */
    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();

    public BindScreen() {
        super(class_2561.method_43471("quavanex.title"));
    }

    @Override
    protected void method_25426() {
        // Localized strings are fetched again on each init.
        title = class_1074.method_4662("quavanex.title");
        placeholder = class_1074.method_4662("quavanex.placeholder");
        emptyHint = class_1074.method_4662("quavanex.empty");
        bindText = class_1074.method_4662("quavanex.bind");
        waitText = class_1074.method_4662("quavanex.wait");
        menuBind = class_1074.method_4662("quavanex.menu.bind");
        menuChain = class_1074.method_4662("quavanex.menu.chain");
        chainTitle = class_1074.method_4662("quavanex.chain.title");
        chainButton = class_1074.method_4662("quavanex.chain.button");
        addStep = class_1074.method_4662("quavanex.chain.add_step");
        secUnit = class_1074.method_4662("quavanex.chain.seconds");
        chainEmpty = class_1074.method_4662("quavanex.chain.empty");
        // Clearing both caches makes key and chain names resolve again after init.
        KEY_NAMES.clear();
        chainNames.clear();
        // Centered only on the first open; later inits keep the stored position.
        if (MAIN.x < 0) {
            MAIN.x = (field_22789 - MAIN.w) / 2;
            MAIN.y = (field_22790 - MAIN.h) / 2;
        }
        // Clamped on every init because the bounds field_22789 and field_22790 may have changed
        // since the last one.
        clampWin(MAIN);
        if (chainOpen) {
            clampWin(CHAIN);
            if (CHAIN.overlaps(MAIN)) placeChain();
        }
        // Captured once per instance, before any frame has written a blur level.
        if (savedBlur < 0)
            savedBlur = field_22787.field_1690.method_57702().method_41753();
    }

    /** Keeps a window inside the screen and above its minimum size. */
    private void clampWin(Win w) {
        // Size is clamped first, so the position clamp uses the final size and leaves a 4-px
        // margin.
        w.w = Math.max(w.minW, Math.min(w.w, field_22789 - 8));
        w.h = Math.max(w.minH, Math.min(w.h, field_22790 - 8));
        w.x = Math.max(4, Math.min(w.x, field_22789 - w.w - 4));
        w.y = Math.max(4, Math.min(w.y, field_22790 - w.h - 4));
    }

    /**
     * Lays the chain window next to MAIN: on the left where it fits, else on
     * the right, else both shrink (never below their minimums) so they fit.
     */
    private void placeChain() {
        Win m = MAIN, c = CHAIN;
        // Chain height follows MAIN's height, bounded by the space available and by its own
        // minimum.
        c.h = Math.max(c.minH, Math.min(m.h, field_22790 - 8));
        c.y = Math.max(4, Math.min(m.y, field_22790 - c.h - 4));
        // Free width on each side of MAIN after the gap and the 4-px screen margin. Example: width
        // 480 and MAIN at x 140 with w 200 give left = 128 and right = 128, both under 190, so the
        // shrink branch runs.
        double left = m.x - WIN_GAP - 4, right = field_22789 - (m.x + m.w) - WIN_GAP - 4;
        if (left >= c.minW) {
            c.w = Math.min(Math.max(c.w, c.minW), left);
            c.x = m.x - WIN_GAP - c.w;
        } else if (right >= c.minW) {
            c.w = Math.min(Math.max(c.w, c.minW), right);
            c.x = m.x + m.w + WIN_GAP;
        } else {
            // Continuing the example: avail = 464, cw = max(190, min(210, 284)) = 210, mw =
            // max(180, min(200, 254)) = 200, start = (480 - 418) / 2 = 31, which puts CHAIN at 31
            // and MAIN at 249.
            double avail = field_22789 - 8 - WIN_GAP;
            // CHAIN leaves room for MAIN's minimum width, but max() keeps CHAIN at its own minimum
            // even when the screen is narrower than both.
            double cw = Math.max(c.minW, Math.min(c.w, avail - m.minW));
            double mw = Math.max(m.minW, Math.min(m.w, avail - cw));
            double start = (field_22789 - (cw + WIN_GAP + mw)) / 2;
            c.w = cw;
            m.w = mw;
            c.x = start;
            m.x = start + cw + WIN_GAP;
            // MAIN is clamped vertically first, and CHAIN then takes the same top edge.
            m.y = Math.max(4, Math.min(m.y, field_22790 - m.h - 4));
            c.y = m.y;
            c.h = Math.min(c.h, field_22790 - 8);
        }
    }

    private void openChain() {
        chainOpen = true;
        // The last position is reused unless the window was never placed or now overlaps MAIN.
        if (CHAIN.x < 0 || CHAIN.overlaps(MAIN)) placeChain();
        else clampWin(CHAIN);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Only sets a flag: frames run progress back down, and the tick step below leaves once it
        // reaches 0.
        closing = true;
    }

    @Override
    public void method_25393() {
        // Passes null to method_1507 once the closing fade has finished.
        if (closing && progress <= 0) field_22787.method_1507(null);
    }

    @Override
    public void method_25432() {
        // Commits any pending edit, restores the captured blur level and saves.
        commitEdit();
        if (savedBlur >= 0) field_22787.field_1690.method_57702().method_41748(savedBlur);
        BindStore.save();
    }

    // ---- helpers ----

    private static float clamp01(float v) {
        return Math.max(0, Math.min(1, v));
    }

    /** smoothstep */
    private static float ease(float t) {
        t = clamp01(t);
        return t * t * (3 - 2 * t);
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(v, hi));
    }

    private static String fmt(double d) {
        // Rounds to one decimal and drops ".0". Examples: 2.0 gives "2" and 1.25 gives "1.3".
        double r = Math.round(d * 10) / 10.0;
        return r == Math.rint(r) ? Long.toString((long) r) : Double.toString(r);
    }

    private static double parseDelay(String s, double fallback) {
        try {
            // Commas count as decimal points; the result is clamped to [0, 3600]. Text that does
            // not parse, such as "" or ".", and NaN or infinite values all return the fallback.
            double v = Double.parseDouble(s.replace(',', '.'));
            return Double.isNaN(v) || Double.isInfinite(v) ? fallback : Math.max(0, Math.min(3600, v));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private int listTop(Win w) {
        // The list band starts 46 px below the window top and ends 30 px above the bottom, which
        // leaves room for the grip.
        return w.iy() + HEADER + GAP;
    }

    private int listBottom(Win w) {
        return w.iy() + w.ih() - 30;
    }

    private int rowX(Win w) {
        return w.ix() + 12;
    }

    private int rowW(Win w) {
        // Rows stop 18 px short of the right edge, leaving a column for the scrollbar at iw - 13.
        return w.iw() - 30;
    }

    private int gripX(Win w) {
        // The grip is a 20x20 hit box 12 px in from the bottom-right corner.
        return w.ix() + w.iw() - 32;
    }

    private int gripY(Win w) {
        return w.iy() + w.ih() - 32;
    }

    private int plusX() {
        return MAIN.ix() + MAIN.iw() - 32;
    }

    private int plusY() {
        return MAIN.iy() + 12;
    }

    private int closeX() {
        return CHAIN.ix() + CHAIN.iw() - 32;
    }

    private int closeY() {
        return CHAIN.iy() + 12;
    }

    private int menuX() {
        // Right-aligns the menu with the plus button's right edge, and keeps it at least 4 px from
        // the screen edge.
        return Math.max(4, plusX() + 20 - MENU_W);
    }

    private int menuY() {
        return plusY() + 26;
    }

    private boolean showChainButton() {
        // Decides when the button is clickable; the drawing instead fades it by chainAnim, so it
        // may be visible for a moment while not yet clickable.
        return !chainOpen && !chains.isEmpty();
    }

    private int chainBtnW() {
        return field_22793.method_1727(chainButton) + 26;
    }

    private int chainBtnX() {
        return (field_22789 - chainBtnW()) / 2;
    }

    private int chainBtnY() {
        return field_22790 - 32;
    }

    private int mainRowY(int i) {
        return listTop(MAIN) + i * (RH + GAP) - mainScroll.get();
    }

    private int mainMax() {
        // Content height minus the visible band. Example: 10 binds give 300 px, so an 84-px band
        // allows 216 px of scroll.
        return Math.max(0, binds.size() * (RH + GAP) - (listBottom(MAIN) - listTop(MAIN)));
    }

    private int chainMax(ChainLayout lay) {
        return Math.max(0, lay.height - (listBottom(CHAIN) - listTop(CHAIN)));
    }

    /** Flat vertical layout of all chains (headers, steps, add-row). */
    private ChainLayout layoutChains() {
        // Cards stack with 6-px top padding. Example: a chain with two steps has top 0, a header
        // at 6, steps at 36 and 66, the add row at 96 and bottom 124; the next card starts with
        // top 134 and its header at 140.
        ChainLayout l = new ChainLayout();
        l.top = new int[chains.size()];
        l.bottom = new int[chains.size()];
        int off = 6;
        for (int c = 0; c < chains.size(); c++) {
            l.top[c] = off - 6;
            l.rows.add(new Row(R_HEADER, c, -1, off, RH));
            off += RH + GAP;
            Chain ch = chains.get(c);
            for (int s = 0; s < ch.steps.size(); s++) {
                l.rows.add(new Row(R_STEP, c, s, off, RH));
                off += RH + GAP;
            }
            l.rows.add(new Row(R_ADD, c, -1, off, ADD_H));
            l.bottom[c] = (off + ADD_H + 6);
            off = l.bottom[c] + 16;
        }
        // With no chains the height is 0, so chainMax returns 0.
        l.height = chains.isEmpty() ? 0 : l.bottom[chains.size() - 1];
        return l;
    }

    private void scrollToStep(int c, int s) {
        // Builds a fresh layout, so it works right after a step or chain is added.
        ChainLayout lay = layoutChains();
        int visible = listBottom(CHAIN) - listTop(CHAIN);
        for (Row row : lay.rows)
            if (row.type() == R_STEP && row.chain() == c && row.step() == s) {
                // Only the target changes, and by the least amount: down until the row's bottom
                // plus 6 px is visible, or up to the row's top. A row already in view leaves it
                // alone.
                if (row.off() + row.h() + 6 > chainScroll.target + visible)
                    chainScroll.target = row.off() + row.h() + 6 - visible;
                if (row.off() < chainScroll.target) chainScroll.target = row.off();
                return;
            }
    }

    private String chainName(int c) {
        // The name comes from the position (index + 1), so the cache key and the shown number
        // always match.
        return chainNames.computeIfAbsent(c, k -> class_1074.method_4662("quavanex.chain.name", k + 1));
    }

    private int color(int a, int r, int g, int b) {
        // The requested alpha is scaled by the current fade. Example: 150 at alpha 0.5 gives 75,
        // clamped to 0..255.
        int al = Math.max(0, Math.min(255, (int) (a * alpha)));
        return (al << 24) | (r << 16) | (g << 8) | b;
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open on the right and bottom edges, so neighbouring boxes never both match a point.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Smallest ladder size >= the device size, else the largest one. */
    private int pick(int[] ladder, int gui) {
        // Scales the GUI size by method_4495() to get the device size. Example: a 12-px corner at
        // factor 3 needs 36, so CORNER_N picks index 1 (64); sizes past the ladder use the largest
        // entry.
        int dev = Math.round(gui * field_22787.method_22683().method_4495());
        for (int i = 0; i < ladder.length; i++) if (ladder[i] >= dev) return i;
        return ladder.length - 1;
    }

    /** Draws a tinted region of a texture. */
    private void tex(class_332 g, class_2960 id, int x, int y, int u, int v, int w, int h, int rw, int rh, int tw, int th, int col) {
        g.method_25293(class_10799.field_56883, id, x, y, u, v, w, h, rw, rh, tw, th, col);
    }

    /** Stamped 9-slice rounded rect tinted by argb `col`. */
    private void box(class_332 g, int x, int y, int w, int h, int c, int col) {
        // Boxes whose alpha is under 3 are skipped as practically invisible.
        if (col >>> 24 < 3) return;
        // The radius is capped at half the shorter side, so opposite corners never cross.
        c = Math.min(c, Math.min(w, h) / 2);
        int idx = pick(CORNER_N, c);
        // u and v of 0, r and 2r pick the column and row of the 3x3 sheet; each draw stretches one
        // r-sized cell over c or mw pixels.
        int r = CORNER_N[idx], t = r * 3;
        class_2960 id = CORNERS[idx];
        int mw = w - 2 * c, mh = h - 2 * c;
        tex(g, id, x, y, 0, 0, c, c, r, r, t, t, col);
        tex(g, id, x + w - c, y, 2 * r, 0, c, c, r, r, t, t, col);
        tex(g, id, x, y + h - c, 0, 2 * r, c, c, r, r, t, t, col);
        tex(g, id, x + w - c, y + h - c, 2 * r, 2 * r, c, c, r, r, t, t, col);
        // Edge and center strips are drawn only when there is room between the corners; a square
        // box with the full radius has mw = mh = 0.
        if (mw > 0) {
            tex(g, id, x + c, y, r, 0, mw, c, r, r, t, t, col);
            tex(g, id, x + c, y + h - c, r, 2 * r, mw, c, r, r, t, t, col);
        }
        if (mh > 0) {
            tex(g, id, x, y + c, 0, r, c, mh, r, r, t, t, col);
            tex(g, id, x + w - c, y + c, 2 * r, r, c, mh, r, r, t, t, col);
        }
        if (mw > 0 && mh > 0) tex(g, id, x + c, y + c, r, r, mw, mh, r, r, t, t, col);
    }

    /** Stamped capsule tinted by `col`. */
    private void pill(class_332 g, int x, int y, int w, int h, int col) {
        if (col >>> 24 < 3) return;
        int idx = pick(PILL_N, h);
        // Pill sheets are 1.5n wide and n tall with three cap-wide columns: left cap, stretchable
        // middle and right cap; each cap is drawn h/2 wide.
        int n = PILL_N[idx], cap = n / 2, tw = cap * 3;
        class_2960 id = PILLS[idx];
        int c = h / 2, mw = w - 2 * c;
        tex(g, id, x, y, 0, 0, c, h, cap, n, tw, n, col);
        if (mw > 0) tex(g, id, x + c, y, cap, 0, mw, h, cap, n, tw, n, col);
        tex(g, id, x + w - c, y, 2 * cap, 0, c, h, cap, n, tw, n, col);
    }

    private void icon(class_332 g, class_2960 id, int x, int y, int size, int col) {
        if (col >>> 24 < 3) return;
        // Scales the whole 48x48 texture down to size x size.
        tex(g, id, x, y, 0, 0, size, size, 48, 48, 48, 48, col);
    }

    private void label(class_332 g, String s, int x, int y, int col) {
        // Text below alpha 8 is skipped; shapes use a threshold of 3.
        if (col >>> 24 < 8) return;
        g.method_51433(field_22793, s, x, y, col, true);
    }

    private void centered(class_332 g, String s, int x, int y, int w, int h, int col) {
        int tx = x + (w - field_22793.method_1727(s)) / 2;
        // 7 is used as the text height for vertical centering.
        int ty = y + (h - 7) / 2;
        label(g, s, tx, ty, col);
    }

    private String trim(String s, int w) {
        // Returns field_22793.method_27523's result for the given width, with a negative width
        // raised to 0.
        return field_22793.method_27523(s, Math.max(0, w));
    }

    private String keyName(int key) {
        // Names are clipped to 44 px once, when cached; keyControls trims to the same 44 px.
        return KEY_NAMES.computeIfAbsent(key, k -> {
            String name = class_3675.class_307.field_1668.method_1447(k).method_27445().getString();
            return field_22793.method_27523(name, 44);
        });
    }

    /** Left edge of the key button; x-side columns are shared across rows. */
    private int keyBtnX(int rr, int key) {
        // A bound key moves the button left by the cross and a gap. Example: rr = 200 gives x =
        // 128 when bound and 148 when unbound.
        return (key >= 0 ? rr - 16 - GAP : rr) - BIND_W;
    }

    // ---- rendering ----

    @Override
    public void method_25420(class_332 g, int mx, int my, float delta) {
        g.method_71278();
        // Both gradient stops fade in with progress, reaching alpha 60 at the top and 140 at the
        // bottom.
        int top = (int) (60 * ease(progress)) << 24 | 0x05070C;
        int bottom = (int) (140 * ease(progress)) << 24 | 0x05070C;
        g.method_25296(0, 0, field_22789, field_22790, top, bottom);
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        long now = class_156.method_658();
        // dt is capped at 0.1 s, so after a stall one frame moves progress by at most about 12%.
        float dt = Math.min(0.1f, (now - lastFrame) / 1000f);
        lastFrame = now;
        progress = clamp01(progress + (closing ? -dt : dt) / DURATION);
        // Content fades in only over the last 70% of progress. Example: progress 0.65 gives
        // ease(0.5) = 0.5.
        float base = ease((progress - 0.3f) / 0.7f);
        alpha = base;
        // The chain window fades over a quarter of a second in either direction.
        chainAnim = clamp01(chainAnim + (chainOpen ? dt : -dt) / 0.25f);

        // The layout is rebuilt every frame because clicks can add or remove rows at any time.
        ChainLayout lay = layoutChains();
        mainScroll.update(dt, mainMax());
        chainScroll.update(dt, chainMax(lay));

        // Drives the vanilla menu blur setting from 0 to BLUR_MAX as the
        // screen opens.
        int level = Math.round(BLUR_MAX * ease(progress));
        class_7172<Integer> blur = field_22787.field_1690.method_57702();
        // The option is written only when the rounded level differs from the current one.
        if (blur.method_41753() != level) blur.method_41748(level);
        super.method_25394(g, mx, my, delta);
        // The background and blur still follow progress, but no windows are drawn until the
        // content fade is visible.
        if (base <= 0.01f) return;
        drawMain(g, mx, my);
        if (chainAnim > 0.01f) {
            // color() reads the alpha field, so it is scaled for the chain window and then
            // restored for the drawing that follows.
            alpha = base * ease(chainAnim);
            drawChainWindow(g, mx, my, lay);
            alpha = base;
        }
        if (!chains.isEmpty() && chainAnim < 0.99f) {
            // reversed chain-button fade during open, forward on close
            alpha = base * (1 - ease(chainAnim));
            drawChainButton(g, mx, my);
            alpha = base;
        }
        // The menu is drawn last so it sits above both windows.
        if (menuOpen) drawMenu(g, mx, my);
    }

    private void drawFrame(class_332 g, Win w, String text, int white) {
        // Outline, panel, header strip and title.
        int x = w.ix(), y = w.iy(), ww = w.iw(), hh = w.ih();
        // The outline is a box one pixel larger on every side with a radius one larger, drawn
        // under the panel.
        box(g, x - 1, y - 1, ww + 2, hh + 2, PANEL_R + 1, color(75, 255, 255, 255));
        box(g, x, y, ww, hh, PANEL_R, color(150, 18, 22, 34));
        pill(g, x + 8, y + 8, ww - 16, 28, color(24, 255, 255, 255));
        label(g, trim(text, ww - 80), x + 22, y + 18, white);
    }

    private void drawGrip(class_332 g, Win w, int mx, int my, int white) {
        // Resize handle, brightens on hover/drag.
        boolean hot = (dragWin == w && dragMode == 2) || inside(mx, my, gripX(w), gripY(w), 20, 20);
        pill(g, gripX(w) + 2, gripY(w) + 2, 16, 16, color(hot ? 125 : 62, 255, 255, 255));
        icon(g, ICON_GRIP, gripX(w) + 5, gripY(w) + 5, 10, white);
    }

    private void drawScrollbar(class_332 g, Win w, int scroll, int contentH) {
        int trackH = listBottom(w) - listTop(w);
        int max = Math.max(0, contentH - trackH);
        if (max <= 0) return;
        // The thumb is proportional, with at least 18 px. Example: track 84 and content 300 give a
        // 23-px thumb, and scroll 108 of max 216 puts it 30 px down.
        int thumbH = Math.max(18, trackH * trackH / contentH);
        int thumbY = listTop(w) + (int) ((trackH - thumbH) * ((float) scroll / max));
        int x = w.ix() + w.iw() - 13;
        g.method_25294(x, listTop(w), x + 3, listBottom(w), color(22, 255, 255, 255));
        g.method_25294(x, thumbY, x + 3, thumbY + thumbH, color(130, 255, 255, 255));
    }

    /** Key button plus, when bound, a red clear cross, both at ry+5. */
    private void keyControls(class_332 g, int mx, int my, int rr, int ry, int key, boolean waiting, int white) {
        // The cross takes [rr-16, rr); the button sits left of it, or at rr when no key is bound.
        int crossX = rr - 16, btnX = keyBtnX(rr, key);
        boolean btnHover = inside(mx, my, btnX, ry + 5, BIND_W, 16);
        // The button is brightest while waiting for a key, then on hover.
        int btnCol = color(waiting ? 150 : (btnHover ? 95 : 55), 255, 255, 255);
        pill(g, btnX, ry + 5, BIND_W, 16, btnCol);
        centered(g, trim(waiting ? waitText : (key >= 0 ? keyName(key) : bindText), 44),
                btnX, ry + 5, BIND_W, 16, white);

        if (key >= 0) {
            boolean crossHover = inside(mx, my, crossX, ry + 5, 16, 16);
            pill(g, crossX, ry + 5, 16, 16, color(crossHover ? 185 : 105, 255, 90, 90));
            icon(g, ICON_CROSS, crossX + 4, ry + 9, 8, white);
        }
    }

    private void drawMain(class_332 g, int mx, int my) {
        Win w = MAIN;
        int white = color(255, 255, 255, 255);
        drawFrame(g, w, title, white);

        boolean plusHover = inside(mx, my, plusX(), plusY(), 20, 20);
        // The plus button stays highlighted while its menu is open.
        pill(g, plusX(), plusY(), 20, 20, color(!plusHover && !menuOpen ? 70 : 125, 255, 255, 255));
        icon(g, ICON_PLUS, plusX() + 5, plusY() + 5, 10, white);

        int lt = listTop(w), lb = listBottom(w);
        g.method_44379(w.ix() + 4, lt, w.ix() + w.iw() - 4, lb);
        if (binds.isEmpty())
            centered(g, trim(emptyHint, w.iw() - 24), w.ix(), lt, w.iw(), lb - lt, color(130, 255, 255, 255));
        for (int i = 0; i < binds.size(); i++) {
            int ry = mainRowY(i);
            // Rows wholly outside the list band are skipped; rows that are only partly visible are
            // still drawn.
            if (ry + RH < lt || ry > lb) continue;
            drawBindRow(g, mx, my, i, ry, white);
        }
        g.method_44380();
        // Passes the same content height mainMax uses, so the thumb range matches the scroll
        // clamp.
        drawScrollbar(g, w, mainScroll.get(), binds.size() * (RH + GAP));
        drawGrip(g, w, mx, my, white);
    }

    // rr = rowX(w)+rowW(w)-5; key button occupies [keyBtnX(rr,key), +BIND_W]
    // and the cross (when present) [rr-16, rr]. The text area ends 8px before
    // the button so long names never overlap the frame/controls.
    private void drawBindRow(class_332 g, int mx, int my, int i, int ry, int white) {
        Win w = MAIN;
        Bind bind = binds.get(i);
        int rx = rowX(w), rw = rowW(w), rr = rx + rw - 5;
        boolean active = editKind == 1 && editIdx == i;
        // Hover counts only inside the list band, so a row scrolled under the header or grip does
        // not light up.
        boolean inList = my >= listTop(w) && my < listBottom(w);
        boolean hover = inList && inside(mx, my, rx, ry, rw, RH);
        int rowCol = color(active ? 78 : hover ? 54 : 40, 255, 255, 255);
        pill(g, rx, ry, rw, RH, rowCol);

        // Text runs from rx+14 to 8 px before the key button. Example: rx 112 and rw 170 give rr
        // 277, and an unbound button at 225 leaves textW = 91.
        int textW = keyBtnX(rr, bind.key) - 8 - (rx + 14);
        String shown;
        int textColor;
        if (active) {
            // The caret toggles every 500 ms and is appended before fitting, so it counts toward
            // the width.
            boolean caret = (class_156.method_658() / 500) % 2 == 0;
            shown = field_22793.method_27524(bind.text + (caret ? "_" : ""), Math.max(0, textW), true);
            textColor = white;
        } else if (bind.text.isEmpty()) {
            shown = trim(placeholder, textW);
            textColor = color(120, 255, 255, 255);
        } else {
            shown = trim(bind.text, textW);
            textColor = color(235, 255, 255, 255);
        }
        label(g, shown, rx + 14, ry + 9, textColor);

        keyControls(g, mx, my, rr, ry, bind.key, listenKind == 1 && listenIdx == i, white);
    }

    private void drawChainWindow(class_332 g, int mx, int my, ChainLayout lay) {
        Win w = CHAIN;
        int white = color(255, 255, 255, 255);
        drawFrame(g, w, chainTitle, white);

        boolean closeHover = inside(mx, my, closeX(), closeY(), 20, 20);
        pill(g, closeX(), closeY(), 20, 20, color(closeHover ? 125 : 70, 255, 255, 255));
        icon(g, ICON_CROSS, closeX() + 6, closeY() + 6, 8, white);

        int lt = listTop(w), lb = listBottom(w);
        int sc = chainScroll.get();
        g.method_44379(w.ix() + 4, lt, w.ix() + w.iw() - 4, lb);
        if (chains.isEmpty())
            centered(g, trim(chainEmpty, w.iw() - 24), w.ix(), lt, w.iw(), lb - lt, color(130, 255, 255, 255));

        // Card panels behind each chain's rows (very light).
        for (int c = 0; c < chains.size(); c++) {
            // Card bounds in screen space; cards wholly outside the band are skipped.
            int ct = lt + lay.top[c] - sc, cb = lt + lay.bottom[c] - sc;
            if (cb < lt || ct > lb) continue;
            box(g, rowX(w), ct, rowW(w), cb - ct, 14, color(22, 255, 255, 255));
        }

        // Rows sit 6 px inside the card on each side; clickChain uses the same inset.
        int rx = rowX(w) + 6, rw = rowW(w) - 12; // chain rows inset in the card
        for (Row row : lay.rows) {
            int ry = lt + row.off() - sc;
            if (ry + row.h() < lt || ry > lb) continue;
            Chain ch = chains.get(row.chain());
            if (row.type() == R_HEADER) drawChainHeader(g, mx, my, rx, rw, ry, row.chain(), ch, white);
            else if (row.type() == R_STEP) drawStep(g, mx, my, rx, rw, ry, row.chain(), row.step(), ch, white);
            else {
                // The add-row hover, like the others, counts only inside the list band.
                boolean hover = (my >= lt && my < lb) && inside(mx, my, rx, ry, rw, ADD_H);
                pill(g, rx, ry, rw, ADD_H, color(hover ? 70 : 32, 255, 255, 255));
                centered(g, trim(addStep, rw - 12), rx, ry, rw, ADD_H, white);
            }
        }
        g.method_44380();
        drawScrollbar(g, w, sc, lay.height);
        drawGrip(g, w, mx, my, white);
    }

    private void drawChainHeader(class_332 g, int mx, int my, int rx, int rw, int ry, int c, Chain ch, int white) {
        pill(g, rx, ry, rw, RH, color(58, 255, 255, 255));
        int rr = rx + rw - 5;
        // The name width follows the same rule as bind-row text, so it shrinks when a key is
        // bound.
        int nameW = keyBtnX(rr, ch.key) - 8 - (rx + 14);
        label(g, trim(chainName(c), nameW), rx + 14, ry + 9, white);
        keyControls(g, mx, my, rr, ry, ch.key, listenKind == 2 && listenIdx == c, white);
    }

    private void drawStep(class_332 g, int mx, int my, int rx, int rw, int ry, int c, int s, Chain ch, int white) {
        Step st = ch.steps.get(s);
        boolean editText = editKind == 2 && editIdx == c && editStep == s;
        boolean editDelay = editKind == 3 && editIdx == c && editStep == s;
        boolean inList = my >= listTop(CHAIN) && my < listBottom(CHAIN);
        boolean hover = inList && inside(mx, my, rx, ry, rw, RH);
        int rowCol = color(editText || editDelay ? 78 : (hover ? 54 : 40), 255, 255, 255);
        pill(g, rx, ry, rw, RH, rowCol);

        // Laid out right to left: the delete cross at rr-16, then the delay field one GAP further
        // left. Example: rr 277 gives delX 261 and delayX 217.
        int rr = rx + rw - 5, delX = rr - 16, delayX = delX - GAP - DELAY_W;
        int tx = rx + 28;
        // The 1-based step number is drawn in a column at rx+12, and the step text starts at
        // rx+28.
        label(g, Integer.toString(s + 1), rx + 12, ry + 9, color(120, 255, 255, 255));
        int textW = delayX - 8 - tx;
        String shown;
        int textColor;
        if (editText) {
            boolean caret = (class_156.method_658() / 500) % 2 == 0;
            shown = field_22793.method_27524(st.text + (caret ? "_" : ""), Math.max(0, textW), true);
            textColor = white;
        } else if (st.text.isEmpty()) {
            shown = trim(placeholder, textW);
            textColor = color(120, 255, 255, 255);
        } else {
            shown = trim(st.text, textW);
            textColor = color(235, 255, 255, 255);
        }
        label(g, shown, tx, ry + 9, textColor);

        // delay button + red cross
        boolean delayHover = inside(mx, my, delayX, ry + 5, DELAY_W, 16);
        pill(g, delayX, ry + 5, DELAY_W, 16, color(editDelay ? 120 : (delayHover ? 95 : 55), 255, 255, 255));
        String delayShown;
        if (editDelay) {
            boolean caret = (class_156.method_658() / 500) % 2 == 0;
            delayShown = delayBuf + (caret ? "_" : "");
        } else {
            delayShown = fmt(st.delay) + secUnit;
        }
        // The delay text, caret included, is trimmed to 6 px less than the field.
        centered(g, trim(delayShown, DELAY_W - 6), delayX, ry + 5, DELAY_W, 16, white);

        boolean delHover = inside(mx, my, delX, ry + 5, 16, 16);
        pill(g, delX, ry + 5, 16, 16, color(delHover ? 185 : 105, 255, 90, 90));
        icon(g, ICON_CROSS, delX + 4, ry + 9, 8, white);
    }

    private void drawChainButton(class_332 g, int mx, int my) {
        int x = chainBtnX(), y = chainBtnY(), w = chainBtnW();
        boolean hover = inside(mx, my, x, y, w, 20);
        pill(g, x, y, w, 20, color(hover ? 125 : 75, 255, 255, 255));
        centered(g, chainButton, x, y, w, 20, color(255, 255, 255, 255));
    }

    /** overlay menu below the + button: Key bind / Chain */
    private void drawMenu(class_332 g, int mx, int my) {
        int x = menuX(), y = menuY();
        box(g, x - 1, y - 1, MENU_W + 2, MENU_H + 2, 17, color(80, 255, 255, 255));
        box(g, x, y, MENU_W, MENU_H, 16, color(225, 14, 18, 28));
        String[] labels = {menuBind, menuChain};
        for (int i = 0; i < 2; i++) {
            // Items sit at offsets 6 and 34; the click handler checks the same offsets.
            int ix = x + 6, iy = y + 6 + i * 28;
            boolean hover = inside(mx, my, ix, iy, MENU_W - 12, 24);
            pill(g, ix, iy, MENU_W - 12, 24, color(hover ? 105 : 45, 255, 255, 255));
            centered(g, labels[i], ix, iy, MENU_W - 12, 24, color(255, 255, 255, 255));
        }
    }

    // ---- edit state ----

    private boolean editValid() {
        // Checks that the stored indices still point at existing entries, since deletions shift
        // the lists.
        if (editKind == 1) return editIdx >= 0 && editIdx < binds.size();
        if (editKind == 2 || editKind == 3)
            return editIdx >= 0 && editIdx < chains.size() && editStep >= 0 && editStep < chains.get(editIdx).steps.size();
        return false;
    }

    private String editText() {
        if (editKind == 1) return binds.get(editIdx).text;
        if (editKind == 2) return chains.get(editIdx).steps.get(editStep).text;
        // Kind 3 reads the delay buffer rather than a model field.
        return delayBuf;
    }

    private void setEditText(String v) {
        if (editKind == 1) binds.get(editIdx).text = v;
        else if (editKind == 2) chains.get(editIdx).steps.get(editStep).text = v;
        else if (editKind == 3) delayBuf = v;
    }

    /**
     * Text edits are already written into Bind or Step as keys are typed; only delay edits are
     * converted here, and a parse failure keeps the old delay. Every commit saves.
     */
    private void commitEdit() {
        if (editKind == 0) return;
        if (editKind == 3 && editValid()) {
            Step st = chains.get(editIdx).steps.get(editStep);
            st.delay = parseDelay(delayBuf, st.delay);
        }
        editKind = 0;
        BindStore.save();
    }

    private void startEdit(int kind, int idx, int step) {
        // The previous edit is committed first, so a pending delay is applied before delayBuf is
        // overwritten.
        commitEdit();
        editKind = kind;
        editIdx = idx;
        editStep = step;
        // The delay buffer starts from the exact current value, so cancelling with Enter
        // leaves it unchanged.
        if (kind == 3) delayBuf = BigDecimal.valueOf(chains.get(idx).steps.get(step).delay).stripTrailingZeros().toPlainString();
    }

    private void addBind() {
        binds.add(new Bind());
        startEdit(1, binds.size() - 1, 0);
        // update() clamps this to mainMax on the next frame, so the list scrolls to the new bottom
        // row.
        mainScroll.target = 1_000_000;
        BindStore.save();
    }

    private void addChain() {
        Chain chain = new Chain();
        chain.steps.add(new Step()); // every chain starts with one step
        chains.add(chain);
        // Opens the chain window so the new chain can be seen and edited at once.
        if (!chainOpen) openChain();
        startEdit(2, chains.size() - 1, 0);
        scrollToStep(chains.size() - 1, 0);
        BindStore.save();
    }

    private void deleteChain(int c) {
        chains.remove(c);
        // Edit and listen states are reset because their indices may now point at a different
        // chain.
        editKind = 0;
        listenKind = 0;
        BindStore.save();
    }

    // ---- input ----

    /** True when the chain window is open and w overlaps the other window. */
    private boolean blocked(Win w) {
        // With the chain window closed, moves and resizes are never blocked.
        if (!chainOpen) return false;
        return w.overlaps(w == MAIN ? CHAIN : MAIN);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Clicks during the closing fade are swallowed.
        if (closing) return true;
        double mx = click.comp_4798(), my = click.comp_4799();
        int button = click.method_74245();
        // Pending key-listen: this click cancels it (the key press commits).
        if (listenKind != 0) {
            listenKind = 0;
            return true;
        }
        // open menu: pick an action (or click away to dismiss)
        if (menuOpen) {
            if (button == 0) {
                int x = menuX() + 6;
                // Uses the same item offsets as drawMenu; any other click, inside the menu or not,
                // only closes it.
                if (inside(mx, my, x, menuY() + 6, MENU_W - 12, 24)) addBind();
                else if (inside(mx, my, x, menuY() + 34, MENU_W - 12, 24)) addChain();
            }
            menuOpen = false;
            return true;
        }
        // Hit only when showChainButton holds, even while the fading button is still drawn.
        if (button == 0 && showChainButton() && inside(mx, my, chainBtnX(), chainBtnY(), chainBtnW(), 20)) {
            openChain();
            return true;
        }
        // MAIN is tested first, so it takes the click where both windows cover a point.
        if (clickMain(mx, my, button)) return true;
        if (chainOpen && clickChain(mx, my, button)) return true;
        // Reached only outside both windows.
        commitEdit(); // clicked on empty backdrop
        return super.method_25402(click, doubled);
    }

    private boolean clickMain(double mx, double my, int button) {
        Win w = MAIN;
        // Any click inside the window is consumed from here on, so it cannot fall through to
        // CHAIN.
        if (!inside(mx, my, w.ix(), w.iy(), w.iw(), w.ih())) return false;
        // The plus button lies inside the header band, so it is tested before the header drag.
        if (button == 0 && inside(mx, my, plusX(), plusY(), 20, 20)) {
            commitEdit();
            menuOpen = true;
            return true;
        }
        if (button == 0 && inside(mx, my, gripX(w), gripY(w), 20, 20)) {
            commitEdit();
            dragWin = w;
            dragMode = 2;
            return true;
        }
        if (button == 0 && inside(mx, my, w.ix(), w.iy(), w.iw(), HEADER)) {
            commitEdit();
            dragWin = w;
            dragMode = 1;
            return true;
        }
        // Rows are hit-tested only inside the list band, matching the drawing's hover rule.
        if (my >= listTop(w) && my < listBottom(w)) {
            int rx = rowX(w), rw = rowW(w), rr = rx + rw - 5;
            for (int i = 0; i < binds.size(); i++) {
                int ry = mainRowY(i);
                if (!inside(mx, my, rx, ry, rw, RH)) continue;
                Bind bind = binds.get(i);
                // The cross exists only when a key is bound; clearing it also resets the down
                // flag.
                if (bind.key >= 0 && button == 0 && inside(mx, my, rr - 16, ry + 5, 16, 16)) {
                    bind.key = -1;
                    bind.down = false;
                    BindStore.save();
                } else if (button == 0 && inside(mx, my, keyBtnX(rr, bind.key), ry + 5, BIND_W, 16)) {
                    commitEdit();
                    // The next key press becomes the binding, and the next click cancels.
                    listenKind = 1;
                    listenIdx = i;
                } else if (button == 1) { // right-click deletes
                    // Right-click anywhere on the row deletes it; the edit is dropped because the
                    // indices shift.
                    binds.remove(i);
                    editKind = 0;
                    BindStore.save();
                } else {
                    // A left click on the row body, or any other button besides right, edits the
                    // text.
                    startEdit(1, i, 0); // click row body edits the text
                }
                return true;
            }
        }
        // Inside the window but on no control: ends any edit.
        commitEdit(); // backdrop inside window
        return true;
    }

    private boolean clickChain(double mx, double my, int button) {
        Win w = CHAIN;
        if (!inside(mx, my, w.ix(), w.iy(), w.iw(), w.ih())) return false;
        if (button == 0 && inside(mx, my, closeX(), closeY(), 20, 20)) {
            commitEdit();
            // Only hides the window; chainAnim fades it out and placement is kept.
            chainOpen = false; // fades out
            return true;
        }
        if (button == 0 && inside(mx, my, gripX(w), gripY(w), 20, 20)) {
            commitEdit();
            dragWin = w;
            dragMode = 2;
            return true;
        }
        if (button == 0 && inside(mx, my, w.ix(), w.iy(), w.iw(), HEADER)) {
            commitEdit();
            dragWin = w;
            dragMode = 1;
            return true;
        }
        int lt = listTop(w);
        if (my >= lt && my < listBottom(w)) {
            ChainLayout lay = layoutChains();
            int sc = chainScroll.get();
            int rx = rowX(w) + 6, rw = rowW(w) - 12, rr = rx + rw - 5;
            for (Row row : lay.rows) {
                // Uses the same layout, scroll and inset as drawChainWindow, so hits line up with
                // drawn rows.
                int ry = lt + row.off() - sc;
                if (!inside(mx, my, rx, ry, rw, row.h())) continue;
                int c = row.chain();
                Chain ch = chains.get(c);
                if (row.type() == R_HEADER) {
                    if (ch.key >= 0 && button == 0 && inside(mx, my, rr - 16, ry + 5, 16, 16)) {
                        ch.key = -1;
                        ch.down = false;
                        BindStore.save();
                    } else if (button == 0 && inside(mx, my, keyBtnX(rr, ch.key), ry + 5, BIND_W, 16)) {
                        commitEdit();
                        listenKind = 2;
                        listenIdx = c;
                    } else if (button == 1) {
                        deleteChain(c);
                    } else {
                        commitEdit(); // header body — just dismiss any edit
                    }
                } else if (row.type() == R_STEP) {
                    int s = row.step();
                    int delX = rr - 16, delayX = delX - GAP - DELAY_W;
                    // A left click on the cross or a right-click anywhere on the step removes it;
                    // a chain can end up with no steps.
                    if ((button == 0 && inside(mx, my, delX, ry + 5, 16, 16)) || button == 1) {
                        ch.steps.remove(s);
                        editKind = 0;
                        BindStore.save();
                    } else if (button == 0 && inside(mx, my, delayX, ry + 5, DELAY_W, 16)) {
                        startEdit(3, c, s); // delay editor
                    } else {
                        startEdit(2, c, s); // step body: edit the text
                    }
                } else {
                    if (button == 0) {
                        Step step = new Step();
                        // Steps added here start at 1.0 s; addChain's first step keeps whatever
                        // new Step() holds.
                        step.delay = 1.0;
                        ch.steps.add(step);
                        startEdit(2, c, ch.steps.size() - 1);
                        scrollToStep(c, ch.steps.size() - 1);
                        BindStore.save();
                    }
                }
                return true;
            }
        }
        commitEdit();
        return true;
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        if (dragWin == null) return super.method_25403(click, dx, dy);
        Win w = dragWin;
        // The original geometry is kept so a blocked move or resize can fall back to it.
        double ox = w.x, oy = w.y, ow = w.w, oh = w.h;
        if (dragMode == 1) {
            // The target position is clamped to the 4-px screen margins.
            double nx = clamp(w.x + dx, 4, field_22789 - w.w - 4);
            double ny = clamp(w.y + dy, 4, field_22790 - w.h - 4);
            // Block moves that would overlap the other window; allow
            // independent axis slides so it hugs instead of freezing.
            w.x = nx;
            w.y = ny;
            // Tries the full move, then x alone, then y alone, and otherwise stays put, so the
            // window slides along the other window's edge.
            if (blocked(w)) {
                w.x = nx;
                w.y = oy;
                if (blocked(w)) {
                    w.x = ox;
                    w.y = ny;
                    if (blocked(w)) {
                        w.x = ox;
                        w.y = oy;
                    }
                }
            }
        } else {
            // Resizing keeps the right and bottom edges 4 px inside the screen and the size at or
            // above the minimums.
            double nw = clamp(w.w + dx, w.minW, field_22789 - w.x - 4);
            double nh = clamp(w.h + dy, w.minH, field_22790 - w.y - 4);
            w.w = nw;
            w.h = nh;
            // Resizing falls back the same way: both axes, width only, height only, then
            // unchanged.
            if (blocked(w)) {
                // Try resizing along each axis alone, sliding instead of
                // freezing.
                w.w = nw;
                w.h = oh;
                if (blocked(w)) {
                    w.w = ow;
                    w.h = nh;
                    if (blocked(w)) {
                        w.w = ow;
                        w.h = oh;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (dragWin != null) {
            // Release always ends a drag, whichever button was pressed.
            dragWin = null;
            dragMode = 0;
            return true;
        }
        return super.method_25406(click);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (closing) return true;
        int key = input.comp_4795();
        // Bind listen mode: any key binds, except Escape (cancel).
        if (listenKind != 0) {
            // Escape cancels listening without changing the key.
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                listenKind = 0;
                return true;
            }
            // A stale listen index, for example after a deletion, discards the key while still
            // ending listen mode.
            if (listenKind == 1 && listenIdx < binds.size()) {
                binds.get(listenIdx).key = key;
                binds.get(listenIdx).down = true; // swallow the binding press
            } else if (listenKind == 2 && listenIdx < chains.size()) {
                chains.get(listenIdx).key = key;
                chains.get(listenIdx).down = true;
            }
            listenKind = 0;
            BindStore.save();
            return true;
        }
        if (editKind != 0 && !editValid()) editKind = 0; // edit target deleted
        if (editKind != 0) {
            // Escape and Enter both commit; there is no key that discards the edit.
            if (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                commitEdit();
                return true;
            }
            String t = editText();
            if (key == GLFW.GLFW_KEY_BACKSPACE) {
                // Removes one code point, so a surrogate pair is deleted as a whole.
                if (!t.isEmpty()) setEditText(t.substring(0, t.offsetByCodePoints(t.length(), -1)));
                return true;
            }
            // Ctrl+V works only for text edits; newlines become spaces and the result is cut to
            // 256 chars. Example: 250 existing chars plus 10 pasted keep 256.
            if (key == GLFW.GLFW_KEY_V && editKind != 3 && (input.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0) {
                String clip = field_22787.field_1774.method_1460();
                if (clip != null) setEditText((t + clip.replace("\n", " ")).substring(0, Math.min(256, (t + clip.replace("\n", " ")).length())));
                return true;
            }
            // All other keys are swallowed so they cannot trigger anything else while editing.
            return true; // swallow other keys while editing
        }
        if (menuOpen && key == GLFW.GLFW_KEY_ESCAPE) {
            menuOpen = false;
            return true;
        }
        // M starts the same closing fade as the close request.
        if (key == GLFW.GLFW_KEY_M) { // toggle like the opening key
            method_25419();
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        // Characters are not consumed unless an edit is active.
        if (closing || editKind == 0) return false;
        if (!editValid()) {
            editKind = 0;
            return false;
        }
        int cp = input.comp_4793();
        // Control characters are consumed without changing the text.
        if (Character.isISOControl(cp)) return true;
        String t = editText();
        if (editKind == 3) { // delay: digits and decimal separators
            // The delay takes digits and separators up to 6 chars, with commas stored as dots. A
            // text such as "1.2.3" fails to parse at commit, so the old delay stays.
            if ((cp >= '0' && cp <= '9' || cp == '.' || cp == ',') && t.length() < 6)
                setEditText(t + (cp == ',' ? '.' : (char) cp));
        } else if (t.length() < 256) {
            // Character.toChars keeps supplementary code points whole; the 256 limit counts UTF-16
            // chars.
            setEditText(t + new String(Character.toChars(cp)));
        }
        return true;
    }

    @Override
    public boolean method_25401(double mx, double my, double h, double v) {
        // One wheel notch moves the target 28 px. Over the open chain window it scrolls that list;
        // anywhere else it scrolls MAIN.
        if (chainOpen && inside(mx, my, CHAIN.ix(), CHAIN.iy(), CHAIN.iw(), CHAIN.ih()))
            chainScroll.target -= v * 28;
        else
            mainScroll.target -= v * 28;
        return true;
    }
}
