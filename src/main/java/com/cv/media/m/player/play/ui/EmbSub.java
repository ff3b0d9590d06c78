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
    public static EmbSub I = new EmbSub();

    public static IMediaPlayer P;

    public static WeakReference V;
    public static WeakReference W;
    public static boolean Y;
    /**
     * O is true while the user has subtitles turned off. attach() overwrites it from the app
     * setting.
     */
    public static boolean O = true; // padrao: DESLIGADA ate o usuario ligar
    public static int L;

    /**
     * N holds the track names shown in the UI, and X holds the player track index for each entry
     * in N. Both are replaced together by refresh().
     */
    public static ArrayList N = new ArrayList<>();
    public static ArrayList X = new ArrayList<>();
    public static boolean A;
    public static int S;

    public static int R;
    public static Handler H;

    public static String AU;
    public static boolean isActive() { return A; }
    public static String audioSel() { return AU; }

    /** Acrescenta ao array a resolucao real do video atual. */
    public static void addRez(JSONArray dados_mediaRez) {
        try {
            IMediaPlayer p = P;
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
            W = new WeakReference<View>(sw);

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
                sp.setOnItemSelectedListener(I);
            }
            syncSwitch();
        } catch (Throwable ignored) {}
    }

    private static void hide(View parent, int id) {
        View v = parent.findViewById(id);
        if (v != null) v.setVisibility(View.GONE);
    }

    public static void setView(VodMediaPlayer owner) {
        V = new WeakReference<VodMediaPlayer>(owner);
    }

    public static void attach(IMediaPlayer mp) {
        try {
            // The proxy is unwrapped so the instanceof checks in choose() and pickAudio() see the
            // concrete player.
            if (mp instanceof MediaPlayerProxy) {
                mp = ((MediaPlayerProxy) mp).getInternalMediaPlayer();
            }
            P = mp;
            A = false;
            S = 0;
            L = 0;
            AU = null;
            // Subtitles start off unless the app setting enables them.
            O = !AppSettings.getInstance().isSubtitleEnabled();
            // Fresh lists are created rather than cleared, so any holder of the old lists keeps
            // them unchanged.
            N = new ArrayList();
            X = new ArrayList();
            if (mp != null) {
                mp.setOnTimedTextListener(I);
            }
        } catch (Throwable ignored) {}
        // An empty text clears whatever subtitle was on screen.
        post("");
    }

    public static boolean pickAudio(String name) {
        try {
            java.util.ArrayList xtream = BBD.AN;
            if (xtream == null || name == null) return false;
            // ord is the position of name in BBD.AN. For player types other than Exo, it is
            // matched against the ord-th track of type 2.
            int ord = xtream.indexOf(name);
            if (ord < 0) return false;

            IMediaPlayer p = P;
            if (p == null) return false;

            if (p instanceof IjkExoMediaPlayer) {
                // Exo: seleciona a trilha de audio pelo indice.
                p.setTrack(257, ord);
                AU = name;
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
                        AU = name;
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
        R = 0;
        I.run();
    }
    /** Toggle vindo do SlideSwitch guardado em bind(). */
    public static void fromSwitch(View sw, boolean on) {
        if (W == null) return;
        if (W.get() != sw) return;
        onSwitch(on);
    }

    public static void onSwitch(boolean on) {
        // Y is set only while syncSwitch() clicks the switch, so that echo is ignored.
        if (Y) return; // mudanca disparada por nos (sync), nao pelo usuario
        if (!on) {
            O = true;
            choose(0);              // desliga entrega
            return;
        }
        O = false;
        if (A) return;    // ja esta ativa
        refresh();
        int n = N.size();
        if (n == 0) return;
        // Reuses the last choice if it still exists, otherwise tries a language match, otherwise
        // takes the first track.
        if (L > 0 && L <= n) choose(L); else if (!autoPick()) choose(1);
    }

    public static void choose(int ui) {
        // Zero or less turns delivery off and clears the screen. ui is 1-based: ui 1 is N[0] and
        // X[0].
        if (ui <= 0) {
            A = false;
            S = 0;
            post("");
            return;
        }
        // An out-of-range ui changes nothing.
        if (ui > X.size()) return;
        int ndx = (Integer) X.get(ui - 1);
        try {
            IMediaPlayer p = P;
            if (p instanceof IjkExoMediaPlayer) {
                p.setTrack(259, ndx);
            } else if (p instanceof IjkMediaPlayer) {
                ((IjkMediaPlayer) p).selectTrack(ndx);
            } else if (p instanceof AndroidMediaPlayer) {
                ((AndroidMediaPlayer) p).getInternalMediaPlayer().selectTrack(ndx);
            }
        } catch (Throwable ignored) {}
        // State is updated even if the track switch threw.
        S = ui;
        L = ui;
        A = true;
        post("");
    }

    public static boolean autoPick() {
        String sub = BBD.langName(subLang());
        if (sub.isEmpty()) return false;
        int n = N.size();
        // Dois passes: 0 = ignora faixas forcadas; 1 = qualquer uma.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < n; i++) {
                String nome = (String) N.get(i);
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
            IMediaPlayer p = P;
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
        N = nomes;
        X = ndxs;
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
        if (A) post(clean(text));
    }

    public static void post(String text) {
        try {
            if (V == null) return;
            VodMediaPlayer owner = (VodMediaPlayer) V.get();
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
        int n = N.size();
        // An empty list yields one placeholder row, so the spinner is never empty.
        if (n == 0) return new String[]{ "Nenhuma no v\u00eddeo" };
        String[] out = new String[n];
        return (String[]) N.toArray(out);
    }

    public static int shown() {
        // Gives the 0-based row of the active choice, or of the last choice when inactive. For
        // example, L = 3 gives 2, and L = 0 gives 0.
        int r = A ? S : L;
        r--;
        return r < 0 ? 0 : r;
    }

    /** Escolha no Spinner: troca a trilha e liga o switch. */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (N.size() == 0) return;
        // Selecting the row already shown does nothing. This also absorbs the callback a Spinner
        // fires for programmatic selections.
        if (position == shown() && A) return;
        if (!A && position == shown()) {
            return;
        }
        choose(position + 1);
        O = false;
        // The switch is moved to match. Y keeps that click from re-entering onSwitch.
        syncSwitch();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    // Listener registrado em attach()

    @Override
    public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
        // Text from any player other than the one last attached is dropped.
        if (mp != P) return; // ignora player antigo
        onText(text != null ? text.getText() : null);
    }

    /** Tenta escolher a legenda automaticamente; reagenda a cada 1,5 s (no maximo 7 vezes). */
    @Override
    public void run() {
        if (O) return;    // usuario desligou
        if (A) return;     // ja ativa
        refresh();
        if (autoPick()) return;
        // R counts retries. After the first attempt, up to 7 more run 1.5 s apart, for 8 attempts
        // in all.
        if (++R < 8) {
            try {
                Handler h = H;
                if (h == null) { h = new Handler(Looper.getMainLooper()); H = h; }
                h.postDelayed(I, 1500);
            } catch (Throwable ignored) {}
        }
    }

    /** Espelha o estado "legenda embutida" no SlideSwitch. */
    public static void syncSwitch() {
        try {
            View sw = W == null ? null : (View) W.get();
            if (sw instanceof SlideSwitch) {
                SlideSwitch ss = (SlideSwitch) sw;
                boolean on = A;
                if (ss.getState() != on) {
                    Y = true;
                    ss.performClick();   // dispara os listeners reais do SlideSwitch
                }
            }
        } catch (Throwable ignored) {}
        // Y is reset outside the try, so it is cleared even if the click throws.
        Y = false;
    }
}
