/*
 * Turns a custom-scheme link into a PseudoProtocolEntity by reading its key=value pairs.
 * Recognized keys fill mark, title, _id, type, meetingId and data. url is special: it takes
 * everything after it, including further & parts, and ends parsing. A link that does not contain
 * the protocol string yields a freshly constructed entity with nothing set.
 */
package com.albetia.youguang.util;

import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.util.LogUtils.Logger;

/**
 * 解析伪协议
 */
public class PseudoProtocolParser {

    public static PseudoProtocolEntity parse(String url, String pseudoProtocol) {
        Logger.debug("PseudoProtocolHelper", "PseudoProtocolHelper url=" + url);
        String markStr = "mark=";
        String titleStr = "title=";
        String idStr = "_id=";
        String typeStr = "type=";
        String subUrlStr = "url=";
        String meetingStr = "meetingId=";
        String dataStr="data=";

        PseudoProtocolEntity pseudoProtocolEntity = new PseudoProtocolEntity();

        if (url.contains(pseudoProtocol)) {
            // 跳过协议名后的一个分隔字符
            int pseudoProtocolIndex = url.indexOf(pseudoProtocol) + pseudoProtocol.length();
            // The +1 drops exactly one separator character after the protocol, whatever it is, and
            // anything before the protocol is ignored. The url needs at least one character after
            // the protocol, or substring throws.
            String queryString = url.substring(pseudoProtocolIndex + 1);
            String[] queryStringSplit = queryString.split("&");
            for (String queryData : queryStringSplit) {
                Logger.debug("PseudoProtocolHelper", "queryStringSplit " + queryData);
                if (queryData.startsWith(markStr)) {
                    // The value is everything after the first =, so it may itself contain =. Keys
                    // are tested by prefix in this order, and a repeated key keeps its last value.
                    String mark = queryData.substring(queryData.indexOf("=") + 1);
                    Logger.debug("PseudoProtocolHelper", "mark " + mark);
                    pseudoProtocolEntity.setMark(mark);
                } else if (queryData.startsWith(titleStr)) {
                    String title = queryData.substring(queryData.indexOf("=") + 1);
                    Logger.debug("PseudoProtocolHelper", "title " + title);
                    pseudoProtocolEntity.setTitle(title);
                }else if (queryData.startsWith(idStr)) {
                        String _id = queryData.substring(queryData.indexOf("=") + 1);
                        Logger.debug("PseudoProtocolHelper", "_id " + _id);
                        pseudoProtocolEntity.set_id(_id);
                } else if (queryData.startsWith(typeStr)) {
                    String type = queryData.substring(queryData.indexOf("=") + 1);
                    Logger.debug("PseudoProtocolHelper", "type " + type);
                    pseudoProtocolEntity.setType(type);
                }else if (queryData.startsWith(meetingStr)) {
                    String type = queryData.substring(queryData.indexOf("=") + 1);
                    Logger.debug("PseudoProtocolHelper", "MEETING_ID " + type);
                    pseudoProtocolEntity.setMeetingId(type);
                }else if(queryData.startsWith(dataStr)){
                    String type = queryData.substring(queryData.indexOf("=") + 1);
                    Logger.debug("PseudoProtocolHelper", "data " + type);
                    pseudoProtocolEntity.setData(type);
                } else if (queryData.startsWith(subUrlStr)) {
                    // url参数取其后的全部内容，包括其中的&
                    String subUrl = queryString.substring(queryString.startsWith(subUrlStr) ? 4 : queryString.indexOf("&" + subUrlStr) + 5);
                    Logger.debug("PseudoProtocolHelper", "url " + subUrl);

                    pseudoProtocolEntity.setUrl(subUrl);
                    // Later segments belong to the url value, so they must not be parsed as keys.
                    break;
                }
            }
        }
        return pseudoProtocolEntity;
    }

}
