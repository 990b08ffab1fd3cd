package com.zalmevik.zalnovia.android.kit;

import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Returns null, not originalSdp, when neither preference applies: an audio codec other than
     * ISAC together with a null videoCodec.
     */
    public static String sdpCodec(String originalSdp, @Nullable String audioCodec, @Nullable String videoCodec) {
        String sdp = null;
        if (audioCodec != null && audioCodec.equals("ISAC")) {
            sdp = preferCodec(originalSdp, "ISAC", true);
        }
        if (videoCodec != null) {
            String videoCodecName = Utils.getSdpVideoCodecName(videoCodec);
            // Builds on the ISAC result so that both preferences end up in the same sdp.
            String realSdp = sdp != null ? sdp : originalSdp;
            sdp = preferCodec(realSdp, videoCodecName, false);
        }

        return sdp;
    }
    @SuppressWarnings({"StringSplitter", "StringConcatenationInLoop"})
    public static String resizeSsrc(String sdp){
        // Expects CRLF line endings. With bare LF the whole sdp is one line, so no SIM line is
        // found.
        String[] lines = sdp.split("\r\n");
        int simulcastLineIndex = findSimulcastLine(lines);
        if(simulcastLineIndex == -1){
            HiCloudLog.d(TAG, "no simulcast line");
           return sdp;
        }
        /* parse simulcast line */
        String[] segments = lines[simulcastLineIndex].split(" ");
        HiCloudLog.d(TAG, "ssrc size:" + segments.length);
        if(segments.length <= 1){ /* no segment */
            HiCloudLog.w(TAG, "config simulcast line, but no ssrc:" + segments.length);
            return sdp;
        }
        /* check is ssrc valid */
        long[] ssrcArray = new long[segments.length - 1];
        for (int i = 1; i < segments.length; i++) {
            try{
                ssrcArray[i - 1] = Long.parseLong(segments[i]);
            }catch (NumberFormatException e){
                HiCloudLog.e(TAG, "ssrc not numbers:" + segments[i]);
                return sdp;
            }
        }
        /* change ssrc segment except first one */
        String modifiedLine = segments[0] + ' ' + segments[1];
        for (int i = 1; i < ssrcArray.length; i++) {
            // Example: SIM 100 555 777 becomes SIM 100 1100 2100. The parsed values after the
            // first are overwritten, not kept.
            ssrcArray[i] = ssrcArray[0] + i*1000;
            modifiedLine += ' ' + String.valueOf(ssrcArray[i]);
        }
        /* replace line */
        HiCloudLog.d(TAG, "Change ssrc simulcast line from: " + lines[simulcastLineIndex] + " to " + modifiedLine);
        lines[simulcastLineIndex] = modifiedLine;
        /* sync fid ssrc segment with newest configuration. */
        ArrayList<long[]> fidList = new ArrayList<>();
        List<Integer> fids = findLinesWithMark("a=ssrc-group:FID ", lines);
        HiCloudLog.d(TAG, "fid ssrc line size: " + fids.size());
        // collect the ssrc values of every fid line and rewrite all fid lines after the first one.
        for (int i = 0; i < fids.size(); i++) {
            HiCloudLog.d(TAG, "fid ssrc line: " + i + ' ' +lines[fids.get(i)]);
            String[] fidLineSegment = lines[fids.get(i)].split(" ");
            HiCloudLog.d(TAG, "fid ssrc line segment: " + fidLineSegment.length);
            if(fidLineSegment.length > 1){
                /* all values except 'a=ssrc-group:FID' */
                long[] fidLineSsrcArray = new long[fidLineSegment.length - 1];
                for (int j = 1; j < fidLineSegment.length; j++) {
                    try{
                        fidLineSsrcArray[j - 1] = Long.parseLong(fidLineSegment[j]);
                    }catch (NumberFormatException e){
                        HiCloudLog.e(TAG, "fidLine ssrc not numbers:" + fidLineSegment[j]);
                        return sdp;
                    }
                }
                // Each line's original ssrcs are stored before it is rewritten, so fidList still
                // holds the old values used below to find that layer's a=ssrc lines.
                fidList.add(fidLineSsrcArray);
                // change fid line.
                if(i > 0){ // except first fid line, use the first line's ssrc values offset by i*1000.
                    long[] firstLineSsrc = fidList.get(0);
                    String changedFidLine = "a=ssrc-group:FID";
                    for (int j = 0; j < firstLineSsrc.length; j++) {
                        changedFidLine += ' ' + String.valueOf(i*1000+firstLineSsrc[j]);
                    }
                    HiCloudLog.d(TAG, "Change fid ssrc line from: " + lines[fids.get(i)] + " to " + changedFidLine);
                    lines[fids.get(i)] = changedFidLine;
                }
            }
        }
        // change other ssrc lines.  like : 'a=ssrc:xxx xxx'
        if(fidList.size() > 0){
            long[] firstLineSsrc = fidList.get(0);
            if(null != firstLineSsrc){ // prevent wrong configuration, no content in line.
                for (int i = 1; i < fidList.size(); i++) { // first line is changed by simulcast.
                    long[] lineSsrc = fidList.get(i);
                    if(null != lineSsrc && lineSsrc.length == firstLineSsrc.length){ // other lines must have same length in simulcast configuration.
                        for (int j = 0; j < firstLineSsrc.length; j++) {
                            // find all lines with current ssrc mark.
                            List<Integer> linesWithSsrcMark = findLinesWithMark(("a=ssrc:" + lineSsrc[j]), lines);
                            for (Integer ssrcLineIndex: linesWithSsrcMark) { // replace ssrc.
                                String[] lineSegment = lines[ssrcLineIndex].split(" ");
                                // Example: first FID group 100 101, third group (i=2) 300 301;
                                // lines for 300 and 301 become 2100 and 2101.
                                String modifiedSsrcLine = "a=ssrc:" + (firstLineSsrc[j] + i*1000);
                                for (int k = 1; k < lineSegment.length; k++) { // first segement is 'a=ssrc:$ssrc'
                                    modifiedSsrcLine += (' ' + lineSegment[k]);
                                }
                                HiCloudLog.d(TAG, "Change ssrc line from: " + lines[ssrcLineIndex] + " to " + modifiedSsrcLine);
                                lines[ssrcLineIndex] = modifiedSsrcLine;
                            }
                        }
                    }
                }
            }
        }
        // A trailing CRLF is always appended, even if the input had none.
        return joinString(Arrays.asList(lines), "\r\n", true);
    }

    /**
     * Moves the payload types named `codec` to the front of the audio or video
     * media description line. Returns the sdp unchanged if that is not possible.
     */
    private static String preferCodec(String sdp, String codec, boolean isAudio) {
        String[] lines = sdp.split("\r\n");
        int mLineIndex = findMediaDescriptionLine(isAudio, lines);
        if (mLineIndex == -1) {
            HiCloudLog.d(TAG, "No mediaDescription line, so can't prefer " + codec);
            return sdp;
        }

        // A list with all the payload types with name `codec`, stored as strings.
        List<String> codecPayloadTypes = new ArrayList<>();
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        Pattern pattern = Pattern.compile("^" +
                "a=rtpmap:" + "(\\d+)" + " " + codec + "(/\\d+)+[\r]?$");
        for (String line : lines) {
            Matcher codecMatcher = pattern.matcher(line);
            if (codecMatcher.matches()) {
                codecPayloadTypes.add(codecMatcher.group(1));
            }
        }
        if (codecPayloadTypes.isEmpty()) {
            HiCloudLog.d(TAG, "No payload types with name " + codec);
            return sdp;
        }

        // Null means the m-line had no payload types to reorder.
        String newMLine = movePayloadTypesToFront(codecPayloadTypes, lines[mLineIndex]);
        if (newMLine == null) {
            return sdp;
        }
        HiCloudLog.d(TAG, "Change media description from: " + lines[mLineIndex] + " to " + newMLine);
        lines[mLineIndex] = newMLine;

        return joinString(Arrays.asList(lines), "\r\n", true);
    }

    /**
     * An empty iterable gives an empty string, even when delimiterAtEnd is set.
     */
    private static String joinString(Iterable<? extends CharSequence> s, String delimiter,
                                     boolean delimiterAtEnd) {
        Iterator<? extends CharSequence> iter = s.iterator();
        if (!iter.hasNext()) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(iter.next());
        while (iter.hasNext()) {
            buffer.append(delimiter).append(iter.next());
        }
        if (delimiterAtEnd) {
            buffer.append(delimiter);
        }
        return buffer.toString();
    }

    @Nullable
    private static String movePayloadTypesToFront(
            List<String> preferredPayloadTypes, String mLine) {
        // The format of mLine is "m=<media> <port> <proto> <fmt> ...".
        final List<String> origLineParts = Arrays.asList(mLine.split(" "));
        // Media, port and proto take three fields, so at least one payload type must follow.
        if (origLineParts.size() <= 3) {
            Log.e(TAG, "Wrong SDP media description format: " + mLine);
            return null;
        }
        List<String> header = origLineParts.subList(0, 3);
        List<String> unpreferredPayloadTypes =
                new ArrayList<>(origLineParts.subList(3, origLineParts.size()));
        // removeAll drops every copy, so each preferred type appears once, in the order its rtpmap
        // lines were found.
        unpreferredPayloadTypes.removeAll(preferredPayloadTypes);
        // Reconstruct the line with `preferredPayloadTypes` moved to the beginning of the payload
        // types.
        List<String> newLineParts = new ArrayList<>();
        newLineParts.addAll(header);
        newLineParts.addAll(preferredPayloadTypes);
        newLineParts.addAll(unpreferredPayloadTypes);
        return joinString(newLineParts, " ", false /* delimiterAtEnd */);
    }

    /**
     * Finds the simulcast ssrc group line.
     * @param lines sdp lines.
     * @return index of the simulcast line, or -1 if there is none.
     */
    private static int findSimulcastLine(String [] lines) {
        for (int i = 0; i < lines.length; i++) {
            // Only the first SIM group is used; later ones are left as they are.
            if (lines[i].startsWith("a=ssrc-group:SIM ")) {
                return i;
            }
        }
        return -1;
    }

    private static List<Integer> findLinesWithMark(String mark, String [] lines){
        List<Integer> indexList = new ArrayList<>();
        if(null == mark || null == lines){
            return indexList;
        }
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(mark)) {
                indexList.add(i);
            }
        }
        return indexList;
    }

    private static int findMediaDescriptionLine(boolean isAudio, String[] sdpLines) {
        String mediaDescription = isAudio ? "m=audio " : "m=video ";
        for (int i = 0; i < sdpLines.length; ++i) {
            // Only the first matching m-line is changed.
            if (sdpLines[i].startsWith(mediaDescription)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null or unknown names fall back to VP8. Both H264 profiles map to the single H264 rtpmap
     * name.
     */
    private static String getSdpVideoCodecName(String sdpName) {
        if (sdpName == null) {
            return "VP8"; //default value
        }
        switch (sdpName) {
            case "VP8":
                return "VP8";
            case "VP9":
                return "VP9";
            case "H264 High":
            case "H264 Baseline":
                return "H264";
            default:
                return "VP8"; //default value
        }
    }
}
