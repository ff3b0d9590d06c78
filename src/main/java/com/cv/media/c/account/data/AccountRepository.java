package com.cv.media.c.account.data;

import com.cv.media.c.account.model.AreaInfo;
import com.cv.media.c.account.model.BindingOption;
import com.cv.media.lib.common_utils.helper.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** Account data: stored values are read here; server data needs the vendor account server. */
public final class AccountRepository {
    private static final AccountRepository INSTANCE = new AccountRepository();

    public static AccountRepository getInstance() {
        return INSTANCE;
    }

    /** Null for an empty or unreadable list. */
    public List<AreaInfo> parseAreaList(String json) {
        return JsonUtils.fromJson(json, new TypeToken<List<AreaInfo>>() {
        }.getType());
    }

    public List<BindingOption> getBindingOptions() {
        throw new IllegalStateException("getBindingOptions needs the vendor account server, which is not available");
    }
}
