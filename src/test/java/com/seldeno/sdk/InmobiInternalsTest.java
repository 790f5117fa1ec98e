/*
 * Calls package-private parts of the bundled InMobi native-ad code directly: VAST verification
 * parsing, tracker firing with macro substitution, asset styles, CTA and container assets, GIF
 * registry lookup, the pager adapter's delayed binding, the one-shot view task and the OMID
 * session factory. The helpers make and field open constructors and fields through reflection.
 * Timed work is checked by stepping the Robolectric main looper, and tracker pings by polling the
 * test server's request log.
 */
package com.seldeno.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.iab.omid.library.inmobi.adsession.AdSessionContext;
import com.iab.omid.library.inmobi.adsession.VerificationScriptResource;
import com.inmobi.ads.ActionAsset;
import com.inmobi.ads.AdDataSource;
import com.inmobi.ads.AssetStyle;
import com.inmobi.ads.ContainerAsset;
import com.inmobi.ads.Destroyable;
import com.inmobi.ads.NativeAsset;
import com.inmobi.ads.NativeTracker;
import com.inmobi.ads.NativeTracker.TrackerEventType;
import com.inmobi.ads.NativeViewBinder;
import com.inmobi.ads.cache.GifEntry;
import com.inmobi.ads.cache.GifRegistry;
import com.inmobi.ads.verification.OmidSessionFactory;
import com.inmobi.ads.verification.RenderViewTask;
import com.inmobi.ads.verification.Verification;
import com.inmobi.ads.verification.VerificationParser;
import com.inmobi.ads.verification.ViewTaskRunnable;
import com.inmobi.rendering.RenderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The InMobi native-ad internals, run as their callers inside the SDK would (package-private parts are
 * reached by reflection, as the SDK's own com.inmobi.ads code reaches them directly).
 */
@RunWith(RobolectricTestRunner.class)
public class InmobiInternalsTest extends SdkTestBase {

    /**
     * Picks the first declared constructor whose parameter count matches, without checking types,
     * so overloads of equal arity cannot be told apart and a type mismatch surfaces from
     * newInstance; with no match it throws NoSuchMethodException.
     */
    private static Object make(String className, Object... args) throws Exception {
        for (Constructor<?> c : Class.forName(className).getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(className);
    }

    /**
     * Finds only fields declared on type itself, not inherited ones.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Wraps the fragment in VAST/Ad/InLine so it sits at the path the parser reads, and collects
     * every Verification the parser reports.
     */
    private static List<Verification> parse(String adVerifications) throws Exception {
        String vast = "<VAST version=\"4.1\"><Ad><InLine>" + adVerifications + "</InLine></Ad></VAST>";
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(vast.getBytes(StandardCharsets.UTF_8)));
        List<Verification> found = new ArrayList<>();
        VerificationParser.parseAdVerifications(doc, found::add);
        return found;
    }

    @Test
    public void verificationParserReportsOnlyTheOmidVerification() throws Exception {
        // Only the resource with apiFramework omid is reported; the vpaid one is dropped.
        List<Verification> found = parse("<AdVerifications>"
                + "<Verification vendor=\"vendor-a\"><JavaScriptResource apiFramework=\"omid\" browserOptional=\"true\">"
                + "<![CDATA[ https://verify.example/omid.js ]]></JavaScriptResource>"
                + "<VerificationParameters><![CDATA[id=42]]></VerificationParameters></Verification>"
                + "<Verification vendor=\"vendor-b\"><JavaScriptResource apiFramework=\"vpaid\">"
                + "<![CDATA[https://verify.example/other.js]]></JavaScriptResource></Verification>"
                + "</AdVerifications>");
        assertEquals(1, found.size());
        Verification v = found.get(0);
        // The URL comes back without the spaces inside its CDATA section.
        assertEquals("vendor-a https://verify.example/omid.js id=42 TRACKER_EVENT_TYPE_OMID",
                v.vendor + " " + v.url + " " + v.parameters + " " + v.eventType);
    }

    @Test
    public void verificationsWithoutBlockScriptOrParametersAreHandled() throws Exception {
        // Missing AdVerifications, a verification with parameters but no script, and an empty
        // verification all yield nothing.
        assertTrue(parse("<Creatives/>").isEmpty());
        assertTrue(parse("<AdVerifications><Verification vendor=\"x\"><VerificationParameters>p</VerificationParameters>"
                + "</Verification><Verification vendor=\"y\"/></AdVerifications>").isEmpty());
        // apiFramework omid-js is accepted as well, and absent VerificationParameters leave
        // parameters null.
        List<Verification> noParameters = parse("<AdVerifications><Verification vendor=\"z\">"
                + "<JavaScriptResource apiFramework=\"omid-js\">https://verify.example/z.js</JavaScriptResource>"
                + "</Verification></AdVerifications>");
        assertEquals("z", noParameters.get(0).vendor);
        assertNull(noParameters.get(0).parameters);
    }

    @Test
    public void nativeAssetFiresOnlyTheEventsTrackersWithMacrosReplaced() throws Exception {
        NativeAsset asset = NativeAsset.create(" http://app.adserver.example/landing ", "Install", "cta");
        // addTrackers is not public, so it is called through reflection.
        Method addTrackers = NativeAsset.class.getDeclaredMethod("addTrackers", List.class);
        addTrackers.setAccessible(true);
        addTrackers.invoke(asset, Arrays.asList(
                new NativeTracker("http://app.adserver.example/track/imp?ts=$TS&pos=$POS",
                        TrackerEventType.TRACKER_EVENT_TYPE_IMPRESSION, null),
                new NativeTracker("http://app.adserver.example/track/click?ts=$TS",
                        TrackerEventType.TRACKER_EVENT_TYPE_CLICK, Collections.singletonMap("User-Agent", "ua-x"))));
        // create trims the surrounding spaces from the URL.
        assertEquals("http://app.adserver.example/landing", field(NativeAsset.class, "url").get(asset));

        Map<String, String> values = new HashMap<>();
        values.put("$TS", "123");
        values.put("$POS", "2");
        // Only the impression tracker fires here, with $TS and $POS replaced; the click tracker
        // waits for its own event.
        asset.fireTrackers(TrackerEventType.TRACKER_EVENT_TYPE_IMPRESSION, values);
        waitFor("impression ping", () -> server.requests("/track/").size() == 1);
        asset.fireTrackers(TrackerEventType.TRACKER_EVENT_TYPE_CLICK, Collections.singletonMap("$TS", "456"));
        waitFor("click ping", () -> server.requests("/track/").size() == 2);
        List<String> pings = server.requests("/track/");
        assertTrue(pings.toString(), pings.get(0).startsWith("GET http://app.adserver.example/track/imp?ts=123&pos=2 "));
        // The click tracker's header map sets the request's User-Agent, logged by the server after
        // the URL.
        assertTrue(pings.toString(), pings.get(1).startsWith("GET http://app.adserver.example/track/click?ts=456 UA=ua-x"));
    }

    @Test
    public void assetStyleDefaultsAndLowerCasedColours() {
        // An asset made without a style gets these defaults: no border, straight lines, fill mode,
        // opaque black border, transparent background and width 10.
        AssetStyle defaults = NativeAsset.create("u", null, null).style;
        assertEquals("none straight fill #ff000000 #00000000 10.0", defaults.getBorderStyle() + " " + defaults.getLineStyle()
                + " " + defaults.getFillMode() + " " + defaults.getBorderColor() + " " + defaults.getBackgroundColor()
                + " " + defaults.getBorderWidth());
        // Given colours come back lower-cased.
        AssetStyle given = new AssetStyle(0, 0, 1, 2, 0, 0, 30, 40, "line", "dashed", "#FFAA00CC", "#80FFFFFF", null);
        assertEquals("#ffaa00cc #80ffffff fill", given.getBorderColor() + " " + given.getBackgroundColor() + " " + given.getFillMode());
        // An empty border colour and a null background colour fall back to the same defaults as
        // above.
        AssetStyle empty = new AssetStyle(0, 0, 0, 0, 0, 0, 0, 0, "line", "dashed", "", null, null);
        assertEquals("#ff000000 #00000000", empty.getBorderColor() + " " + empty.getBackgroundColor());
    }

    @Test
    public void ctaBuilderKeepsAtMostOneActionValue() throws Exception {
        String name = "com.inmobi.ads.CtaAsset$CtaBuilder";
        // Three action values are cut to the first; the colour and count stay as given, upper case
        // included.
        ActionAsset.ActionBuilder three = (ActionAsset.ActionBuilder) make(name, 0, 0, 0, 0, 0, 0, 10, 10, "none", "straight",
                "#FF000000", "#00000000", 2, "#FF00FF00", new String[]{"open", "call", "sms"}, null);
        assertArrayEquals(new String[]{"open"}, three.items);
        assertEquals("#FF00FF00 2", three.color + " " + three.count);
        // With no values the list stays empty, and the empty colour falls back to the lower-case
        // default.
        ActionAsset.ActionBuilder none = (ActionAsset.ActionBuilder) make(name, 0, 0, 0, 0, 0, 0, 10, 10, "none", "straight",
                "#FF000000", "#00000000", 0, "", new String[0], null);
        assertEquals(0, none.items.length);
        assertEquals("#ff000000", none.color);
    }

    @Test
    public void containerGetChildReturnsNullOutsideTheUsedSlots() throws Exception {
        // Capacity is 4, but no slot is used yet, so index 0 already gives null.
        ContainerAsset container = new ContainerAsset("c", "card", null, 0, null, 4);
        assertNull(container.getChild(0));
        NativeAsset child = NativeAsset.create("http://app.adserver.example/landing", null, null);
        // Fills the children array and used count through reflection.
        field(ContainerAsset.class, "children").set(container, new NativeAsset[]{child});
        field(ContainerAsset.class, "childCount").setInt(container, 1);
        assertSame(child, container.getChild(0));
        // Any index at or beyond the used count, or below zero, gives null.
        assertNull(container.getChild(1));
        assertNull(container.getChild(-1));
        assertSame(child, container.iterator().next());
    }

    @Test
    public void gifAssetHoldsADecoderOnlyForADecodableRegistryEntry() throws Exception {
        File gif = new File(activity.getCacheDir(), "anim.gif");
        // Writes a real 4x4 GIF so the registry entry can be decoded; the file named on the next
        // line is never written.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "gif", gif);
        File gone = new File(activity.getCacheDir(), "evicted.gif");
        GifRegistry.putEntry("gif-1", new GifEntry(gif.getPath()));
        GifRegistry.putEntry("gif-gone", new GifEntry(gone.getPath()));
        Field decoder = field(Class.forName("com.inmobi.ads.GifAsset"), "decoder");
        Field data = field(NativeAsset.class, "data");

        // A decodable entry gives a decoder and its path as data, an unknown id gives neither, and
        // an entry whose file is absent keeps its path but gets no decoder.
        Object asset = make("com.inmobi.ads.GifAsset", "g", "gif", null, "gif-1", 0, null);
        assertNotNull(decoder.get(asset));
        assertEquals(gif.getPath(), data.get(asset));
        Object missing = make("com.inmobi.ads.GifAsset", "g", "gif", null, "gif-none", 0, null);
        assertNull(decoder.get(missing));
        assertNull(data.get(missing));
        Object undecodable = make("com.inmobi.ads.GifAsset", "g", "gif", null, "gif-gone", 0, null);
        assertNull(decoder.get(undecodable));
        assertEquals(gone.getPath(), data.get(undecodable));
    }

    @Test
    public void adPagerAdapterBindsPagesAfterTheirDelayUnlessDestroyed() throws Exception {
        final List<ContainerAsset> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pages.add(new ContainerAsset("page" + i, "page", null, i, null, 1));
        }
        final List<String> bound = new ArrayList<>();
        NativeViewBinder binder = new NativeViewBinder() {
            @Override
            public void bindContainerView(ViewGroup view, ContainerAsset asset) {
                bound.add("page" + pages.indexOf(asset));
            }
        };
        Object adapter = make("com.inmobi.ads.AdPagerAdapter", new AdDataSource() {
            @Override public int getPageCount() { return pages.size(); }
            // Returns null past the last page, so instantiateItem for index 3 returns null.
            @Override public ContainerAsset getPage(int index) { return index < pages.size() ? pages.get(index) : null; }
        }, binder);
        PagerAdapter pager = (PagerAdapter) adapter;
        FrameLayout container = new FrameLayout(activity);
        assertEquals(3, pager.getCount());

        View[] views = new View[3];
        for (int i = 0; i < 3; i++) {
            views[i] = (View) pager.instantiateItem(container, i);
        }
        assertEquals(3, container.getChildCount());
        // A view that was instantiated maps back to its index; any other view gives POSITION_NONE.
        assertEquals(2, pager.getItemPosition(views[2]));
        assertEquals(PagerAdapter.POSITION_NONE, pager.getItemPosition(new View(activity)));
        assertNull(pager.instantiateItem(container, 3));
        // Idling runs only work due now, so page 0 is bound at once while the other pages wait for
        // their delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[page0]", bound.toString());

        // Destroying page 1 before its delay runs out cancels its bind, while page 2's bind runs
        // within the next 100 ms.
        pager.destroyItem(container, 1, views[1]);
        assertEquals(2, container.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("[page0, page2]", bound.toString());

        pager.instantiateItem(container, 1);
        ((Destroyable) adapter).destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[page0, page2]", bound.toString());
    }

    @Test
    public void viewTaskRunnableRunsTheRenderViewTaskOnce() {
        final int[] runs = {0};
        RenderView view = new RenderView(activity) {
            @Override
            public void onDeferredTask() {
                runs[0]++;
            }
        };
        // After the first run, pendingView is null, and the second run does not call
        // onDeferredTask again.
        RenderViewTask task = new RenderViewTask(view, 0);
        task.pendingView = view;
        ViewTaskRunnable runnable = new ViewTaskRunnable(task);
        runnable.run();
        runnable.run();
        assertEquals(1, runs[0]);
        assertNull(task.pendingView);
    }

    @Test
    public void omidSessionFactoryBuildsTheSessionContextFromTheResources() {
        List<VerificationScriptResource> resources = Collections.singletonList(
                new VerificationScriptResource("vendor-a", "https://verify.example/omid.js", "id=42"));
        // getInstance returns one shared factory.
        OmidSessionFactory factory = OmidSessionFactory.getInstance();
        assertSame(factory, OmidSessionFactory.getInstance());
        // The context keeps the very list passed in and the given reference data.
        AdSessionContext context = factory.createSession(resources, "ref-1");
        assertSame(resources, context.verificationScriptResources);
        assertEquals("ref-1", context.customReferenceData);
    }
}
