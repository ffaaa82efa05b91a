/*
 * Shows log entries in a RecyclerView: each row inflates item_log_list, then fills in a GMT+9
 * timestamp, the nickname and a message that ContextHolder builds from the entry. Rows read
 * logInfoList directly, and nothing here calls notify, so whoever changes the list must tell the
 * adapter.
 */
package app.log

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.LogInfo
import com.seldaro.brainblockbattle.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/* 로그 객체가 입력되면 RecyclerView에서 사용할 수 있도록 변환하는 어댑터*/
class LogAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced on every onCreateViewHolder with the parent's context; binding only reaches holders
     * created first, so it is always set by then.
     */
    lateinit var logClassifier: ContextHolder

    // 로그 리스트
    var logInfoList : ArrayList<LogInfo> = arrayListOf()

    // ViewHolder
    inner class LogViewHolder(view: View) : RecyclerView.ViewHolder(view){
        // log 타임스탬프
        val timestampView: TextView = view.findViewById(R.id.tv_log_timestamp)

        // 닉네임
        val nicknameView: TextView = view.findViewById(R.id.tv_log_nickname)

        // log 메세지
        val logMessageView: TextView = view.findViewById(R.id.tv_log_message)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_log_list, parent, false)

        logClassifier = ContextHolder(parent.context)

        return LogViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as LogViewHolder
        val timezone = "GMT+9"
        /* 타임스탬프를 해당 형식으로 변환*/
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        dateFormat.timeZone = TimeZone.getTimeZone(timezone)

        val item = logInfoList[position]

        // A timestamp that is not a Long throws ClassCastException here. Example: 0 becomes
        // 1970-01-01 09:00:00 in GMT+9.
        viewHolder.timestampView.text = dateFormat.format(Date(item.timestamp as Long))
        viewHolder.nicknameView.text = item.nickname
        // 로그 코드에 따라 메세지 변환
        viewHolder.logMessageView.text = logClassifier.getLogMessage(item)
    }

    override fun getItemCount(): Int {
        // An empty list shows no rows.
        return logInfoList.size
    }
}
