/*
 * Sends the guild and user ids as request parameters to the guild member delete endpoint and
 * returns the response, parsed as MemberDeleteBean inside ApiResult, as a Single through
 * executeWithProgress.
 */
package guild;

import com.evdarex.datacenter.http.modules.business.voice.guild.common.beans.MemberDeleteBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import result.ApiResult;

import io.reactivex.Single;

/**
* 删除公会成员
*/
public final class GuildMemberDelete {
    public static Single<ApiResult<MemberDeleteBean>> deleteMember(long guildId, long userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("guildId", guildId);
        params.put("userId", userId);

        return RequestBuilder.create()
                .setUrl("/api/guild/member/delete")
                .setParams(params)
                .executeWithProgress(MemberDeleteBean.class);
    }
}
