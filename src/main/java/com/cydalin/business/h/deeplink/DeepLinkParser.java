/*
 * Finds app links embedded in text, replaces each one with a short label to display, and records
 * where each label sits in the resulting text. Separately, it hands a single link to the first
 * handler that recognizes it. parse relies only on the regex from getLinkRegex, and resolve relies
 * only on the fixed handler list.
 */
package com.cydalin.business.h.deeplink;

import android.text.TextUtils;

import com.cydalin.business.push.deeplink.bean.DeepLinkEntry;
import com.cydalin.business.push.deeplink.bean.DeepLinkParseResult;
import com.cydalin.business.push.deeplink.bean.DeepLinkResult;
import com.cydalin.business.h.deeplink.handler.DeepLinkHandler;
import com.cydalin.business.h.deeplink.scheme.ActivityLinkHandler;
import com.cydalin.business.h.deeplink.scheme.ExtUrlLinkHandler;
import com.cydalin.business.h.deeplink.scheme.MessageLinkHandler;
import com.cydalin.business.h.deeplink.scheme.PhoneLinkHandler;
import com.cydalin.business.h.deeplink.scheme.UrlLinkHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepLinkParser {
    /**
     * resolve checks these in insertion order, and each handler tests by substring. So a link that
     * holds both "go=message" and "go=url" resolves as a message.
     */
    private List<DeepLinkHandler> handlers;

    public DeepLinkParser() {
        handlers = new ArrayList<>();
        handlers.add(new MessageLinkHandler());
        handlers.add(new ExtUrlLinkHandler());
        handlers.add(new UrlLinkHandler());
        handlers.add(new PhoneLinkHandler());
        handlers.add(new ActivityLinkHandler());
    }

    public DeepLinkParseResult parse(String text){
        if(TextUtils.isEmpty(text)){
            // Null or empty text yields null, not an empty result.
            return null;
        }
        String finalString = text;
        DeepLinkParseResult parseResult = new DeepLinkParseResult();
        List<DeepLinkEntry> entries = new ArrayList<>();
        Pattern pattern = Pattern.compile(getLinkRegex());
        // The matcher scans the original text, while the replacements build up in finalString. The
        // index found just below is therefore taken in the display text.
        Matcher matcher = pattern.matcher(finalString);
        int start = 0;
        while(matcher.find(start)){
            start = matcher.end();
            //获取符合很正的子字符串
            String targetString = matcher.group();
            //获取符合正则的子字符创的起始位置
            int actionStartIndex = finalString.indexOf(targetString);
            //获取name字段所在起点位置
            int nameIndex = targetString.indexOf("name=");
            //获取&所在位置
            int paramEndIndex = targetString.indexOf("&", nameIndex);
            // A link without "name=" is shown as the fixed two-character label, which is why its
            // end index is the start plus 2.
            if (nameIndex < 0){
                finalString= finalString.replaceFirst(Pattern.quote(targetString),"查看");
            }else{
                // The name runs from after "name=" to the first "&" after it. For example,
                // "...?name=Open&go=url&end=linkapp" shows "Open".
                finalString = finalString.replaceFirst(Pattern.quote(targetString),Matcher.quoteReplacement(targetString.substring(nameIndex+"name=".length(),paramEndIndex)));
            }
            // The end is the label's start plus the name's length. For example,
            // "?name=Open&go=url&end=linkapp" found at index 3 spans 3 to 7. The "&" is always
            // found, because every match ends with "&end=linkapp".
            int actionEndIndex = actionStartIndex + paramEndIndex - nameIndex - "name=".length() ;
            if (nameIndex < 0){
                actionEndIndex = actionStartIndex+2;
            }
            entries.add(new DeepLinkEntry(actionStartIndex,actionEndIndex,targetString));
            // Stops once a match reaches the end of the text; otherwise find looks for another
            // link.
            if (start < text.length()){
                continue;
            }else {
                break;
            }
        }
        parseResult.setFinalString(finalString);
        parseResult.setEntries(entries);
        return parseResult;
    }

    /**
     * Returns the first non-null handler result, or null when no handler matches.
     */
    public DeepLinkResult resolve(String url) {
        for (DeepLinkHandler handler : handlers) {
            DeepLinkResult result = handler.handle(url);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private String getLinkRegex(){
        return "(linkapp:\\/\\/links\\.example\\?).*?(&end=linkapp)";
    }
}
