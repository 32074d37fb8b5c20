/*
 * Reads server JSON replies: checks the success flag and shows a toast on failure, copies login
 * fields into SharedPreferences, and maps message and portfolio image objects to their DTOs. The
 * mapping methods use org.json getters that throw on a missing key, so a reply lacking any field
 * fails the whole call rather than returning a partly set DTO.
 */
package com.quanelio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.MessageDto;
import com.quanelio.dto.PortfolioImageDto;
import com.quanelio.enums.SharedParameters;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * @ClassName: JsonHelper
 * @Description: implements Json Helper
 */
public class JsonHelper {

    /**
     * Check Json string status
     *
     * @param jsonStr
     * @param context
     * @return status:true is success, false is failure
     */
    public static boolean checkJsonStatus(String jsonStr, Context context) {
        boolean status = false;
        // Blank text means no reply, so it is reported as a network error rather than a server
        // message.
        if (StringUtils.isBlank(jsonStr))
            Tools.networkError(context);
        else {
            try {
                JSONObject json = new JSONObject(jsonStr);
                // getString also returns "true" for a JSON boolean true, so both {"success":true}
                // and {"success":"true"} pass; any other value shows the server's msg.
                if (StringUtils.equals(json.getString("success"), "true"))
                    status = true;
                else
                    Tools.toastMsg(context, json.getString("msg"), null);

            } catch (Exception ex) {
                // Invalid JSON or a missing success or msg key lands here and returns false.
                Tools.toastMsg(context,
                        context.getString(R.string.error_general), null);
            }
        }
        return status;
    }

    public static void saveUserInfo(JSONObject json, SharedPreferences.Editor editor,
                                    String passWordValue) throws Exception {
        editor.putString(SharedParameters.sharedPersonId.name(),
                json.getString("id"));
        editor.putString(SharedParameters.sharedEmail.name(),
                json.getString("email"));
        editor.putString(SharedParameters.sharedFirstName.name(),
                json.getString("firstName"));
        editor.putString(SharedParameters.sharedLastName.name(),
                json.getString("lastName"));
        editor.putString(SharedParameters.sharedUserName.name(),
                json.getString("userName"));
        editor.putString(SharedParameters.sharedPassword.name(), passWordValue);
        // commit writes synchronously; if any getString above throws, this line is skipped and the
        // earlier puts are not committed here.
        editor.commit();
    }

    /**
     * Get MessagetDto
     *
     * @param json
     * @throws Exception
     */
    public static MessageDto getMessageDto(JSONObject json) throws Exception {
        MessageDto messageDto = new MessageDto();
        messageDto.setContent(json.getString("content"));
        messageDto.setSubject(json.getString("subject"));
        messageDto.setDate(json.getString("date"));
        messageDto.setMsgId(json.getString("msgId"));
        // getBoolean accepts true/false and the strings "true"/"false", and throws on anything
        // else.
        messageDto.setRead(json.getBoolean("read"));
        messageDto.setIsStar(json.getBoolean("isStar"));
        messageDto.setFrom(json.getString("from"));
        messageDto.setTitle(json.getString("title"));
        messageDto.setEmail(json.getString("email"));
        messageDto.setIsAlert(json.getBoolean("isAlert"));

        return messageDto;
    }

    /**
     * Get PortfolioImageDto
     *
     * @param json
     * @throws Exception
     */
    public static PortfolioImageDto getPortfolioImageDto(JSONObject json)
            throws Exception {
        PortfolioImageDto portfolioImageDto = new PortfolioImageDto();
        portfolioImageDto.setId((json.getString("id")));
        portfolioImageDto.setTitle(json.getString("title"));
        portfolioImageDto.setIsThumbnail(json.getBoolean("isThumbnail"));
        portfolioImageDto.setImageOrVideo(json.getString("imageOrVideo"));
        String imagePath = json.getString("path");
        portfolioImageDto.setImagePath(imagePath);

        // Full-size image path: the thumbnail path without the "thumb_" prefix
        String bigImagePath = imagePath;
        String fileName = FileHelper.getFileName(imagePath);
        // Example: img/p/thumb_a.png has file name thumb_a.png, prefix img/p/ and big path
        // img/p/a.png; a name without the prefix keeps the path unchanged.
        if (StringUtils.startsWith(fileName, "thumb_")) {
            // Cutting at the last occurrence keeps a folder that repeats the file name intact.
            String filePrefix = StringUtils.substringBeforeLast(bigImagePath,
                    fileName);
            bigImagePath = filePrefix
                    + StringUtils.removeStart(fileName, "thumb_");
        }

        portfolioImageDto.setBigImagePath(bigImagePath);

        return portfolioImageDto;
    }

}
