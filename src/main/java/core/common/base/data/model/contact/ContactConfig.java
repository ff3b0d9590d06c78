/*
 * Holds one language's contact entries as read from JSON. Each entry's web URL comes from the
 * data, while its QR image is attached afterwards through setQrDrawable.
 */
package core.common.base.data.model.contact;

import android.graphics.drawable.Drawable;

import java.util.List;

/** One language's "contact us" entries, as the contact config JSON lists them. */
public class ContactConfig {
    private String language;
    private List<AppContact> appConfigList;

    public String getLanguage() {
        return language;
    }

    public List<AppContact> getAppConfigList() {
        return appConfigList;
    }

    public static class AppContact {
        private String webUrl;
        /**
         * Transient, so Java serialization and Gson's default settings skip it; it stays null
         * until setQrDrawable is called.
         */
        private transient Drawable qrDrawable;

        public String getWebUrl() {
            return webUrl;
        }

        public void setQrDrawable(Drawable qrDrawable) {
            this.qrDrawable = qrDrawable;
        }
    }
}
