/*
 * Shows this device's key and takes an ad-block code from the user, checks it with TokenVerifier,
 * and stores a valid one through Preferences before closing. Every tappable view goes through the
 * single onClick switch on view id. An empty code instead copies the device-key label to the
 * clipboard and launches the app with package com.tencent.mm. The group link opens a deep link in
 * the mqqopensdkapi scheme, and both buttons log an analytics event before acting.
 */
package com.cytedex.comic.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.core.TokenVerifier;
import com.cytedex.comic.util.CommonUtils;
import com.cytedex.comic.util.Preferences;
import com.umeng.analytics.MobclickAgent;

public class AdBlockActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.cy)
    TextView text;
    @BindView(R.id.d2)
    TextView positive;
    @BindView(R.id.d1)
    TextView negative;
    @BindView(R.id.cx)
    TextView qqZone;
    @BindView(R.id.cz)
    View open;
    @BindView(R.id.d0)
    EditText input;

    /**
     * Device key read once in initView; the label shows it after a fixed prefix.
     */
    String id = "";
    @Override
    protected int getLayoutId() {
        return R.layout.a1;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("广告屏蔽");
        negative.setOnClickListener(this);
        positive.setOnClickListener(this);
        open.setOnClickListener(this);
        qqZone.setOnClickListener(this);
        // A long press does the same as a tap, and returning true consumes the event.
        qqZone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                openQqScan("YOUR_QQ_GROUP_KEY");

                return true;
            }
        });
        text.setOnClickListener(this);
        text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copyDeviceId();
                return false;
            }
        });
        // The key is fetched only here, so it stays fixed for the life of this screen.
        id = CommonUtils.getDeviceKey(this);
        text.setText("设备码：" + id);
    }

    private void signInWeChat(){
        try {
            // Checking the package first means a missing app shows a toast instead of making
            // startActivity throw; any other exception is caught and ignored, so the user gets no
            // feedback.
            if (CommonUtils.isPackageInstalled(getApplication(), "com.tencent.mm")) {
                Intent intent = new Intent();
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                startActivity(intent);
            } else {
                Toast.makeText(getApplication(), "没有安装微信，无法签到", Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){

        }
    }

    private boolean checkCode(String code){
        // Delegates with the application context; a true result is what lets onClick store the
        // code.
        return TokenVerifier.isValidToken(getApplication(),code);
    }

    /****************
     *
     * 用群的key呼起手Q客户端申请加群
     *
     * @param key 群的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean openQqScan(String key) {
        Intent intent = new Intent();
        // The group page address is already percent-encoded as the url parameter, and key is
        // appended as its final k value.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));

        try {
            // startActivity throws when no installed app handles the scheme, and that becomes a
            // false return.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    public void copyDeviceId(){
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clip holds the full label text, so it includes the prefix set in initView and not
        // only id.
        cmb.setPrimaryClip(ClipData.newPlainText("uid", text.getText().toString()));
        showToast("设备编号已经复制到剪贴板");
    }
    @Override
    public void onClick(View view) {
        // Dispatch is by view id, so these ids must match the ones bound to the fields.
        switch (view.getId()){
            case R.id.cx:
                openQqScan("YOUR_QQ_GROUP_KEY");
                break;
            case R.id.cy:
                copyDeviceId();
                break;
            case R.id.cz:
                copyDeviceId();
                signInWeChat();
                break;
            case R.id.d1:
                MobclickAgent.onEvent(ComicApplication.instance,"Black_Ad_Negative");
                finish();
                break;
            case R.id.d2:
            {
                MobclickAgent.onEvent(ComicApplication.instance,"Black_Ad_Positive");

                String code = input.getText().toString();
                // Empty input is treated as a request for a code: copy the key, open the messaging
                // app, and skip validation.
                if(TextUtils.isEmpty(code)){
                    copyDeviceId();
                    signInWeChat();
                    return;
                }
                if(checkCode(code)){
                    // The code is saved before finish. The toast uses the application context so
                    // it still shows after the activity closes, and it tells the user a restart is
                    // needed.
                    Preferences.getInstance(this).setAdBlockCode(code);
                    finish();
                    Toast.makeText(getApplication(),"广告屏蔽码正确，重启酷克生效",Toast.LENGTH_SHORT).show();
                }else{
                    // An invalid code leaves the screen open so the user can edit the input.
                    Toast.makeText(getApplication(),"无效的屏蔽码",Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }
}
