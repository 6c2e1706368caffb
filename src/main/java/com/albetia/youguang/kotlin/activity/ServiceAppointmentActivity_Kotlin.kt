/*
 * Sets up the appointment form screen. onCreate inflates the layout, then initView binds the
 * toolbar and input views, then initListener attaches the click handlers. This order matters
 * because the lateinit view fields must be assigned before any handler is set on them. The back
 * button closes the screen with finish.
 */
package com.albetia.youguang.kotlin.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.albetia.youguang.R
import com.albetia.youguang.view.commonview.CutomerlimitEditText

/**
 * 填写预约信息页面
 */
class ServiceAppointmentActivity_Kotlin : AppCompatActivity() {

    lateinit var ll_sumbit : View
    internal lateinit var editText_phone : EditText
    lateinit var editText_user : EditText
    protected lateinit var companyEditText: EditText
    lateinit var head_back_action: ImageButton
    lateinit var time: String
    private lateinit var editText: CutomerlimitEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initView, since findViewById searches only the
        // content view set here.
        setContentView(R.layout.activity_sevice_appointment)
        initView()
        initListener()
    }

    /**
     * A Kotlin object, so one shared instance serves as the listener wherever it is attached.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) {
        }
    }


    /**
     * This assigns head_back_action, which initListener reads later; calling initListener first
     * would throw UninitializedPropertyAccessException.
     */
    fun initToorbar() {
        head_back_action = findViewById<ImageButton>(R.id.head_back_action)
        val tv_title = findViewById<TextView>(R.id.head_text)
        tv_title.text = "填写预约信息"
    }

    /**
     * 读取用户输入的手机号
     */
    fun checkInfo() {
        val phone = editText_phone.text.toString()
    }

    fun initView() {
        // The toolbar is bound first, so the back button exists before listeners are added.
        initToorbar()
        editText = findViewById<CutomerlimitEditText>(R.id.limitedittext)
        editText_phone = findViewById<EditText>(R.id.editText_phone)
        companyEditText = findViewById<EditText>(R.id.editText_company)
        editText_user = findViewById(R.id.editText_user)
        ll_sumbit = findViewById(R.id.ll_sumbit)

        editText.setText("填写您所要了解的问题，我们将尽快与您联系")
    }

    fun initListener() {
        head_back_action.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        ll_sumbit.setOnClickListener(NoOpClickListener)
    }

}
