/*
 * Base activity that fetches and saves a device's configuration structs one request at a time
 * through FunSDK. Subclasses add ConfigParam entries to a get list and a set list, and GetConfig
 * sends the first read. Each get result in OnFunSDKResult decodes bytes into the entry's object,
 * calls updateUI, then sends the next read. SaveConfig asks setValues to fill the objects and, if
 * it returns 0, runs the same chain over the set list, finishing the activity after the last
 * write. Each request's sequence number is 1000 plus its list index, which matches every result to
 * its entry.
 */
package com.mobile.myeye.setting;

import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.jfeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.ui.base.APP;

import java.util.ArrayList;

public abstract class DevConfigBase extends BaseActivity {

    /**
     * AddGetAndSetCfg puts the same object in both lists, so the data read into it is what a later
     * save serializes and sends.
     */
    public ArrayList<ConfigParam> _pGetCfg = new ArrayList<ConfigParam>();
    public ArrayList<ConfigParam> _pSetCfg = new ArrayList<ConfigParam>();

    public abstract void updateUI(int result, boolean isSuccess);

    public abstract int setValues();

    public void SetTitle(int id) {
        TextView tv = (TextView) findViewById(R.id.tv_config_title);
        if (tv != null) {
            tv.setText(getString(id));
        }
    }

    public void AddGetCfg(ConfigParam cfg) {
        _pGetCfg.add(cfg);
    }

    public void AddSetCfg(ConfigParam cfg) {
        _pSetCfg.add(cfg);
    }

    public void AddGetAndSetCfg(ConfigParam cfg) {
        _pGetCfg.add(cfg);
        _pSetCfg.add(cfg);
    }

    public void removeGet(ConfigParam cfg) {
        _pGetCfg.remove(cfg);
    }

    public void removeGet(int index) {
        _pGetCfg.remove(index);
    }

    public void removeSet(ConfigParam cfg) {
        _pSetCfg.remove(cfg);
    }

    public void removeSet(int index) {
        _pSetCfg.remove(index);
    }

    public void removeGetAndSet(ConfigParam cfg) {
        removeGet(cfg);
        removeSet(cfg);
    }

    public void removeGetAndSet(int index) {
        removeGet(index);
        removeSet(index);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.iv_dev_video_setting_back_btn:
                finish();
                break;
            case R.id.iv_dev_video_setting_save_btn:
                SaveConfig();
                break;
            default:
                break;
        }

    }

    public void GetConfig(){
        GetConfig(true);
    }

    public void GetConfig(boolean isShowProgress) {
        APP.SetCurActive(this);
        if (!_pGetCfg.isEmpty()) {
            if(isShowProgress) {
                APP.setProgressCancelable(false);
                APP.ShowProgess(R.string.Loading_Cfg2);
            }
            ConfigParam cfg = _pGetCfg.get(0);
            // Only index 0 is requested here, with sequence 1000; later entries are sent from
            // OnFunSDKResult as each result arrives.
            FunSDK.DevGetConfig(GetId(), cfg.devId, cfg.id, G.Sizeof(cfg.obj),
                    cfg.chnnel, cfg.timeout, 1000);
        }
    }

    public void SaveConfig() {
        // Because && short-circuits, setValues runs only when the set list has entries, and a
        // nonzero return sends nothing.
        if (!_pSetCfg.isEmpty()&&setValues()==0) {
            APP.ShowProgess(R.string.Saving2);
            ConfigParam cfg = _pSetCfg.get(0);
            FunSDK.DevSetConfig(GetId(), cfg.devId, cfg.id,
                    G.ObjToBytes(cfg.obj), cfg.chnnel, cfg.timeout, 1000);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // 5107: result of a device get-config request
        if (msg.what == 5107) {
            // Sequence numbers outside 1000 to 999 plus the list size are ignored; with three
            // entries the accepted range is 1000–1002, and seq 1001 maps to index 1.
            if (ex.seq >= 1000 && ex.seq < _pGetCfg.size() + 1000) {
                int operator = ex.seq - 1000;
                ConfigParam cfg = _pGetCfg.get(operator);
                // A result whose ex.arg3 does not match the entry's config id is dropped, and no
                // further request is sent for the chain.
                if (cfg.id == ex.arg3) {
                    // 根据id写入数据，应该找到对应的id来进行强制转化才正确
                    if (msg.arg1 >= 0) {
                        G.BytesToObj(cfg.obj, ex.pData);
                        cfg.bInitSuccess = true;
                    } else {
                        APP.HideProgess();

                        // A -607 failure is shown only when this is the sole config being read;
                        // with several configs it reaches the subclass only through updateUI.
                        if (msg.arg1 == -607) {
                            if (_pGetCfg.size() == 1) {
                                APP.ShowSDKError(msg.what, msg.arg1, ex.str);
                            }
                        } else {
                            APP.ShowSDKError(msg.what, msg.arg1,
                                    ex.str);
                        }
                    }
                    // updateUI runs for every matched result, success or failure, before the next
                    // request is sent, so subclasses see results in list order.
                    updateUI(cfg.id,
                            msg.arg1 >= 0 ? true
                                    : false);
                    // 如果操作完全了，隐藏进度条
                    if (operator + 1 == _pGetCfg.size()) {
                        // For example, with three entries the result for seq 1002 gives operator
                        // 2, and 2 + 1 == 3 ends the chain.
                        APP.HideProgess();
                    } else { // 没完成，继续请求操作另一个配置
                        // 传递的_WParam与回调是对应的。用于区分回调的内容具体是对应的哪一个内容
                        ConfigParam cfg2 = _pGetCfg.get(operator + 1);
                        FunSDK.DevGetConfig(GetId(), cfg2.devId, cfg2.id,
                                G.Sizeof(cfg2.obj), cfg2.chnnel,
                                cfg2.timeout, ex.seq + 1);
                    }
                }
            }
        } else if (msg.what == 5108) { // result of a device set-config request
            int operator = ex.seq - 1000;
            if (operator >= 0 && operator < _pSetCfg.size()) {
                ConfigParam cfg = _pSetCfg.get(operator);
                if (cfg.id == ex.arg3) {
                    // -11401 counts as success: it shows the reboot notice, then continues or
                    // finishes like a nonnegative result.
                    if (msg.arg1 == -11401) {
                        Toast.makeText(this, R.string.Configure_success_reboot,
                                Toast.LENGTH_SHORT).show();
                    }
                    // Any other negative result stops the chain at this entry, so later configs in
                    // the set list are not written and the activity stays open.
                    if (msg.arg1 < 0 && msg.arg1 != -11401) {
                        APP.HideProgess();
                        APP.ShowSDKError(msg.what, msg.arg1, ex.str);
                    } else {
                        if (operator + 1 == _pSetCfg.size()) {
                            APP.HideProgess();
                            // The activity closes only after the last entry in the set list has
                            // been written without error.
                            this.finish();
                        } else {
                            ConfigParam cfg2 = _pSetCfg.get(operator + 1);
                            FunSDK.DevSetConfig(GetId(), cfg2.devId, cfg2.id,
                                    G.ObjToBytes(cfg2.obj), cfg2.chnnel,
                                    cfg2.timeout, ex.seq + 1);
                        }
                    }
                }
            }
        }
        return 0;
    }
}
