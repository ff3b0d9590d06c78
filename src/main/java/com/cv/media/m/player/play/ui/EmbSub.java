package com.cv.media.m.player.play.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.cv.media.m.meta.local.xtream.BBD;
import com.cv.media.m.player.subtitle.view.SlideSwitch;
import com.cv.media.m.player.PlayerIds;

import common.settings.AppSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.exo.IjkExoMediaPlayer;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Legendas embutidas: lista as trilhas de texto do player, escolhe uma e
 * entrega o texto ao renderer de legendas (msgType 36871).
 */
public class EmbSub implements IMediaPlayer.OnTimedTextListener, AdapterView.OnItemSelectedListener, Runnable {

    /**
     * Single shared instance, registered as the timed-text, spinner and retry listener.
     */
    public static EmbSub instance = new EmbSub();

    public static IMediaPlayer player;

    public static WeakReference ownerRef;
    public static WeakReference switchRef;
    public static boolean syncing;
    /**
     * True while the user has subtitles turned off. attach() overwrites it from the app
     * setting.
     */
    public static boolean turnedOff = true; // padrao: DESLIGADA ate o usuario ligar
    public static int lastChoice;

    /**
     * trackNames holds the track names shown in the UI, and trackIndexes holds the player track
     * index for each entry in trackNames. Both are replaced together by refresh().
     */
    public static ArrayList trackNames = new ArrayList<>();
    public static ArrayList trackIndexes = new ArrayList<>();
    public static boolean active;
    public static int choice;

    public static int retries;
    public static Handler retryHandler;

    public static String selectedAudio;
    public static boolean isActive() { return active; }
    public static String audioSel() { return selectedAudio; }

    /** Acrescenta ao array a resolucao real do video atual. */
    public static void addRez(JSONArray dados_mediaRez) {
        try {
            IMediaPlayer p = player;
            if (p == null) return;
            int w = p.getVideoWidth();
            int h = p.getVideoHeight();
            // Nothing is added while the height is still unknown (≤ 0).
            if (h <= 0) return;
            String nome = rezName(w, h);
            JSONObject obj = new JSONObject();
            obj.put("name", nome);
            JSONArray clouds = new JSONArray();
            JSONObject id = new JSONObject();
            id.put("site", "xtream");
            clouds.put(id);
            obj.put("clouds", clouds);
            dados_mediaRez.put(obj);
        } catch (Throwable ignored) {}
    }

    /** Nome amigavel da resolucao. */
    public static String rezName(int w, int h) {
        // Classification goes by width, so a letterboxed 1920×800 still reads "1080p". Below 1260
        // wide the height is used, for example 640×480 gives "480p".
        if (w >= 3800)      return "4K";
        else if (w >= 2500) return "1440p";
        else if (w >= 1900) return "1080p";
        else if (w >= 1260) return "720p";
        else                return h + "p";
    }

    public static void bind(View view) {
        if (view == null) return;
        try {
            hide(view, PlayerIds.spinner);
            hide(view, PlayerIds.layout_name);
            hide(view, PlayerIds.layout_time);

            View sw = view.findViewById(PlayerIds.pure_player_sub_switch);
            switchRef = new WeakReference<View>(sw);

            View host = view.findViewWithTag("embsub");
            if (host instanceof Spinner) {
                Spinner sp = (Spinner) host;
                refresh();
                String[] names = uiNames();
                // refresh() runs first so the spinner lists the player's current tracks.
                sp.setAdapter(new EmbSubAdapter(sp.getContext(), names));
                int s = shown();
                // Guards against a remembered choice beyond the current list.
                if (s >= names.length) s = 0;
                sp.setSelection(s, false);
                sp.setOnItemSelectedListener(instance);
            }
            syncSwitch();
        } catch (Throwable ignored) {}
    }

    private static void hide(View parent, int id) {
        View v = parent.findViewById(id);
        if (v != null) v.setVisibility(View.GONE);
    }

    public static void setView(VodMediaPlayer owner) {
        ownerRef = new WeakReference<VodMediaPlayer>(owner);
    }

    public static void attach(IMediaPlayer mp) {
        try {
            // The proxy is unwrapped so the instanceof checks in choose() and pickAudio() see the
            // concrete player.
            if (mp instanceof MediaPlayerProxy) {
                mp = ((MediaPlayerProxy) mp).getInternalMediaPlayer();
            }
            player = mp;
            active = false;
            choice = 0;
            lastChoice = 0;
            selectedAudio = null;
            // Subtitles start off unless the app setting enables them.
            turnedOff = !AppSettings.getInstance().isSubtitleEnabled();
            // Fresh lists are created rather than cleared, so any holder of the old lists keeps
            // them unchanged.
            trackNames = new ArrayList();
            trackIndexes = new ArrayList();
            if (mp != null) {
                mp.setOnTimedTextListener(instance);
            }
        } catch (Throwable ignored) {}
        // An empty text clears whatever subtitle was on screen.
        post("");
    }

    public static boolean pickAudio(String name) {
        try {
            java.util.ArrayList names = BBD.audioNames;
            if (names == null || name == null) return false;
            // ord is the position of name in BBD.audioNames. For player types other than Exo, it is
            // matched against the ord-th track of type 2.
            int ord = names.indexOf(name);
            if (ord < 0) return false;

            IMediaPlayer p = player;
            if (p == null) return false;

            if (p instanceof IjkExoMediaPlayer) {
                // Exo: seleciona a trilha de audio pelo indice.
                p.setTrack(257, ord);
                selectedAudio = name;
                return true;
            }

            // IJK/Android: acha a ord-esima trilha de audio e seleciona pelo indice do player.
            ITrackInfo[] infos = p.getTrackInfo();
            if (infos == null) return false;
            int seen = 0;
            for (int i = 0; i < infos.length; i++) {
                ITrackInfo t = infos[i];
                if (t != null && t.getTrackType() == 2) {
                    if (seen == ord) {
                        if (p instanceof IjkMediaPlayer) {
                            ((IjkMediaPlayer) p).selectTrack(i);
                        } else if (p instanceof AndroidMediaPlayer) {
                            ((AndroidMediaPlayer) p).getInternalMediaPlayer().selectTrack(i);
                        } else return false;
                        selectedAudio = name;
                        return true;
                    }
                    seen++;
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    public static void onPrepared() {
        // The retry budget resets for each prepared stream.
        retries = 0;
        instance.run();
    }
    /** Toggle vindo do SlideSwitch guardado em bind(). */
    public static void fromSwitch(View sw, boolean on) {
        if (switchRef == null) return;
        if (switchRef.get() != sw) return;
        onSwitch(on);
    }

    public static void onSwitch(boolean on) {
        // syncing is set only while syncSwitch() clicks the switch, so that echo is ignored.
        if (syncing) return; // mudanca disparada por nos (sync), nao pelo usuario
        if (!on) {
            turnedOff = true;
            choose(0);              // desliga entrega
            return;
        }
        turnedOff = false;
        if (active) return;    // ja esta ativa
        refresh();
        int n = trackNames.size();
        if (n == 0) return;
        // Reuses the last choice if it still exists, otherwise tries a language match, otherwise
        // takes the first track.
        if (lastChoice > 0 && lastChoice <= n) choose(lastChoice); else if (!autoPick()) choose(1);
    }

    public static void choose(int ui) {
        // Zero or less turns delivery off and clears the screen. ui is 1-based: ui 1 is
        // trackNames[0] and trackIndexes[0].
        if (ui <= 0) {
            active = false;
            choice = 0;
            post("");
            return;
        }
        // An out-of-range ui changes nothing.
        if (ui > trackIndexes.size()) return;
        int ndx = (Integer) trackIndexes.get(ui - 1);
        try {
            IMediaPlayer p = player;
            if (p instanceof IjkExoMediaPlayer) {
                p.setTrack(259, ndx);
            } else if (p instanceof IjkMediaPlayer) {
                ((IjkMediaPlayer) p).selectTrack(ndx);
            } else if (p instanceof AndroidMediaPlayer) {
                ((AndroidMediaPlayer) p).getInternalMediaPlayer().selectTrack(ndx);
            }
        } catch (Throwable ignored) {}
        // State is updated even if the track switch threw.
        choice = ui;
        lastChoice = ui;
        active = true;
        post("");
    }

    public static boolean autoPick() {
        String sub = BBD.langName(subLang());
        if (sub.isEmpty()) return false;
        int n = trackNames.size();
        // Dois passes: 0 = ignora faixas forcadas; 1 = qualquer uma.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < n; i++) {
                String nome = (String) trackNames.get(i);
                if (nome.startsWith(sub)) {
                    if (pass == 0 && nome.contains("(for\u00e7ada)")) continue;
                    choose(i + 1);
                    return true;
                }
            }
        }
        return false;
    }

    public static void refresh() {
        ArrayList nomes = new ArrayList();
        ArrayList ndxs = new ArrayList();
        try {
            IMediaPlayer p = player;
            if (p != null) {
                if (p instanceof IjkExoMediaPlayer) {
                    // Exo: usa a lista de BBtxt().
                    ArrayList nomes2 = ((IjkExoMediaPlayer) p).BBtxt();
                    for (int i = 0; i < nomes2.size(); i++) {
                        nomes.add(nomes2.get(i));
                        ndxs.add(i);
                    }
                } else {
                    ITrackInfo[] infos = p.getTrackInfo();
                    if (infos != null) {
                        for (int i = 0; i < infos.length; i++) {
                            ITrackInfo t = infos[i];
                            if (t == null || t.getTrackType() != 3) continue;
                            // Tracks without a name are numbered among subtitle tracks only, for
                            // example "Faixa 1" and "Faixa 2".
                            nomes.add(fmt(t.getLanguage(), null, 0, nomes.size() + 1));
                            ndxs.add(i);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        // Atualizacao unica no final.
        trackNames = nomes;
        trackIndexes = ndxs;
    }

    public static String subLang() {
        try {
            String code = AppSettings.getInstance().getSubtitleLanguage();
            if (code != null) return code;
        } catch (Throwable ignored) {}
        return Locale.getDefault().getLanguage();
    }

    /** Remove tags ASS {...} e <tags> e troca \N / \n por quebra de linha. */
    public static String clean(String s) {
        if (s == null) return "";
        // For example, "{\an8}Hi\Nthere<i>!</i>" becomes "Hi" + newline + "there!".
        return s.replaceAll("\\{[^}]*\\}", "").replace("\\N", "\n").replace("\\n", "\n").replaceAll("<[^>]*>", "").trim();
    }

    public static void onText(String text) {
        if (active) post(clean(text));
    }

    public static void post(String text) {
        try {
            if (ownerRef == null) return;
            VodMediaPlayer owner = (VodMediaPlayer) ownerRef.get();
            if (owner == null) return;
            Handler h = owner.uiHandler;
            if (h == null) return;
            Message msg = h.obtainMessage(36871);
            Bundle b = new Bundle();
            b.putString("key_subtitle_text", text);
            // The show flag is always true, even for the empty text used to clear.
            b.putBoolean("key_is_show_subtitle_view", true);
            msg.setData(b);
            h.sendMessage(msg);
        } catch (Throwable ignored) {}
    }

    public static String fmt(String code, String title, int idx, int fckbTrack) {
        // "pob" is looked up as "pt".
        if (code != null && code.equalsIgnoreCase("pob")) code = "pt";
        String name = BBD.langName(code);
        String t = title == null ? "" : title.trim();
        if (name.isEmpty()) {
            // With no language name and no title, the name is numbered, for example "Faixa 2".
            name = !t.isEmpty() ? t : "Faixa " + fckbTrack;
        } else if (!t.isEmpty() && !t.equalsIgnoreCase(name)) {
            name += " - " + t;
        }
        // Bit value 2 of idx adds the forced marker that autoPick's first pass skips.
        if ((idx & 2) != 0) name += " (for\u00e7ada)";
        return name;
    }

    public static String[] uiNames() {
        int n = trackNames.size();
        // An empty list yields one placeholder row, so the spinner is never empty.
        if (n == 0) return new String[]{ "Nenhuma no v\u00eddeo" };
        String[] out = new String[n];
        return (String[]) trackNames.toArray(out);
    }

    public static int shown() {
        // Gives the 0-based row of the active choice, or of the last choice when inactive. For
        // example, lastChoice = 3 gives 2, and lastChoice = 0 gives 0.
        int r = active ? choice : lastChoice;
        r--;
        return r < 0 ? 0 : r;
    }

    /** Escolha no Spinner: troca a trilha e liga o switch. */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (trackNames.size() == 0) return;
        // Selecting the row already shown does nothing. This also absorbs the callback a Spinner
        // fires for programmatic selections.
        if (position == shown() && active) return;
        if (!active && position == shown()) {
            return;
        }
        choose(position + 1);
        turnedOff = false;
        // The switch is moved to match. syncing keeps that click from re-entering onSwitch.
        syncSwitch();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    // Listener registrado em attach()

    @Override
    public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
        // Text from any player other than the one last attached is dropped.
        if (mp != player) return; // ignora player antigo
        onText(text != null ? text.getText() : null);
    }

    /** Tenta escolher a legenda automaticamente; reagenda a cada 1,5 s (no maximo 7 vezes). */
    @Override
    public void run() {
        if (turnedOff) return;    // usuario desligou
        if (active) return;     // ja ativa
        refresh();
        if (autoPick()) return;
        // After the first attempt, up to 7 more run 1.5 s apart, for 8 attempts
        // in all.
        if (++retries < 8) {
            try {
                Handler h = retryHandler;
                if (h == null) { h = new Handler(Looper.getMainLooper()); retryHandler = h; }
                h.postDelayed(instance, 1500);
            } catch (Throwable ignored) {}
        }
    }

    /** Espelha o estado "legenda embutida" no SlideSwitch. */
    public static void syncSwitch() {
        try {
            View sw = switchRef == null ? null : (View) switchRef.get();
            if (sw instanceof SlideSwitch) {
                SlideSwitch ss = (SlideSwitch) sw;
                if (ss.getState() != active) {
                    syncing = true;
                    ss.performClick();   // dispara os listeners reais do SlideSwitch
                }
            }
        } catch (Throwable ignored) {}
        // syncing is reset outside the try, so it is cleared even if the click throws.
        syncing = false;
    }
}
