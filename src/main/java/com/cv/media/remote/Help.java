/*
 * Builds a help screen with a three-step troubleshooting card and a centred warning below it,
 * using layout helpers inherited from InfoScreen. Views are appended to content in order, so the
 * card appears above the warning.
 */
package com.cv.media.remote;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Help extends InfoScreen {
    @Override int menuPage() { return 8; }

    @Override void buildContent() {
        title("PRECISA DE AJUDA?",
                "Vamos resolver juntos",
                "Alguns passos simples para voltar a assistir.");
        LinearLayout card = card();
        // The step numbers are part of each heading text; item adds no numbering of its own.
        item(card, "01  Lentidão ou travamentos",
                "Desligue o aparelho e o roteador da tomada. " +
                        "Aguarde 5 minutos. Ligue primeiro o " +
                        "roteador, espere a internet voltar e " +
                        "depois ligue o aparelho e tente novamente.");
        item(card, "02  Um conteúdo parou de funcionar?",
                "Teste outro canal, filme ou série. Se o problema " +
                        "continuar em um título, fale com o suporte " +
                        "e informe o nome do conteúdo e o que aconteceu.");
        item(card, "03  Fale com o suporte",
                "Abra Minha conta para consultar seu acesso e " +
                        "escaneie o QR Code de atendimento. Informe " +
                        "também o ID do dispositivo para facilitar a ajuda.");
        content.addView(card, gap(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                26));

        // Uses a smaller text size than the card's headings and details, which are 20 and 18.
        TextView warning = text(
                "Não pressione o botão RESET do roteador.",
                14, 0xFFB8B8B3);
        warning.setGravity(Gravity.CENTER);
        content.addView(warning, gap(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                16));
    }

    /**
     * Appends two children to parent, a heading and its detail, so entries stack in call order.
     * Padding values pass through dp: the heading gets space above and below, and the detail gets
     * space only below to separate it from the next entry.
     */
    void item(LinearLayout parent, String heading, String detail) {
        TextView head = text(heading, 20, 0xFFFF842E);
        head.setPadding(0, dp(10), 0, dp(6));
        parent.addView(head);
        TextView body = text(detail, 18, 0xFFF5F5F3);
        body.setPadding(0, 0, 0, dp(13));
        parent.addView(body);
    }
}
