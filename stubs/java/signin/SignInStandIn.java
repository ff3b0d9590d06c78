/*
 * Stand-in for the vendor's sign-in service (its protocol is not in the code): a device sign-in.
 * It answers a LoginResponse for the device's id, with a new token: the account and its master
 * profile get ids made from that id, so a device signs in to the same account every time.
 */
package signin;

import com.cv.media.c.account.model.LoginResponse;
import com.cv.media.lib.common_utils.helper.GsonProvider;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class SignInStandIn {
    private SignInStandIn() {
    }

    /** The sign-in of the device with this id; null for a device without an id. */
    public static LoginResponse deviceLogin(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) return null;
        String answer = "{\"token\":\"" + UUID.randomUUID() + "\",\"serverTimeMS\":" + System.currentTimeMillis()
                + ",\"expireMS\":" + TimeUnit.DAYS.toMillis(30)
                + ",\"userInfo\":{\"accountId\":" + idOf("account\n" + deviceId)
                + ",\"subAccounts\":[{\"subAccountId\":" + idOf("profile\n" + deviceId) + ",\"master\":true}]}}";
        return GsonProvider.get().fromJson(answer, LoginResponse.class);
    }

    /** A positive id from the first six bytes of the value's SHA-256. */
    private static long idOf(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            long id = 0;
            for (int i = 0; i < 6; i++) id = (id << 8) | (digest[i] & 0xff);
            return id;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
