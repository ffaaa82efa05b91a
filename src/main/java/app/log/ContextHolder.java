package app.log;

import android.content.Context;

import app.model.LogInfo;

/**
 * Keeps a single Context for whoever owns this holder.
 */
public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    /**
     * The row text of one log entry: the code names the event, param1 is the previous nickname
     * (110), the puzzle stage number (200-205) or the battle stage name (300-305). Any other code
     * shows as code and param1.
     */
    public final String getLogMessage(LogInfo logInfo) {
        String param1 = logInfo.getParam1();
        switch ((int) logInfo.getCode()) {
            case 110:
                return "닉네임 변경 (이전 닉네임: " + param1 + ")";
            case 200:
                return "퍼즐 스테이지 " + param1 + " 시작";
            case 201:
                return "퍼즐 스테이지 " + param1 + " 성공";
            case 203:
                return "퍼즐 스테이지 " + param1 + " 다시 하기";
            case 204:
                return "퍼즐 스테이지 " + param1 + " 실패";
            case 205:
                return "퍼즐 스테이지 " + param1 + " 나가기";
            case 300:
                return "배틀 스테이지 " + param1 + " 시작";
            case 301:
                return "배틀 스테이지 " + param1 + " 점수 승리";
            case 302:
                return "배틀 스테이지 " + param1 + " KO 승리";
            case 303:
                return "배틀 스테이지 " + param1 + " 점수 패배";
            case 304:
                return "배틀 스테이지 " + param1 + " KO 패배";
            case 305:
                return "배틀 스테이지 " + param1 + " 기권";
            default:
                return "코드 " + logInfo.getCode() + " : " + param1;
        }
    }
}
