/*
 * Reads the motion-detection, camera-blind and video-loss alarm configurations of one device
 * channel, shows their switches and motion sensitivity, and writes edited values back. MyOnCreate
 * registers the three structs with the base class's get and set lists and starts the serial read.
 * The base class then calls updateUI once per read result, which fills the controls or drops and
 * hides a section whose read failed. On save, the base class calls setValues, which copies the
 * controls back into the same struct objects that are then serialized and sent in list order.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.view.View;

import com.lib.ECONFIG;
import com.lib.sdk.struct.SDK_BLINDDETECTCONFIG;
import com.lib.sdk.struct.SDK_MOTIONCONFIG;
import com.lib.sdk.struct.SDK_VIDEOLOSSCONFIG;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;

public class DevAlarmSettingActivity extends DevConfigBase {

    private SDK_MOTIONCONFIG _motion = new SDK_MOTIONCONFIG();
    private SDK_BLINDDETECTCONFIG _blind = new SDK_BLINDDETECTCONFIG();
    private SDK_VIDEOLOSSCONFIG _loss = new SDK_VIDEOLOSSCONFIG();
    private int failedCount;
    /**
     * Channel index captured once when the activity object is built; setValues uses it as the bit
     * position in the record and snapshot channel masks, and since Java masks int shift counts to
     * five bits, it must be below 32 to address a distinct bit.
     */
    private int _chn = DataCenter.Instance().nOptChannel;
    private ConfigParam motionConfig;
    private ConfigParam blindConfig;
    private ConfigParam lossConfig;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_alarm_setting);
        SetTitle(R.string.Configure_Alarm);
        int[] qualities = {R.string.Alarm_Anvanced, R.string.Alarm_Middle, R.string.Alarm_Lower};
        // The sensitivity spinner is given the values 6, 3 and 1, which are the only levels
        // setValues writes and the values updateUI maps each valid device level onto.
        InitSpinnerText(R.id.motion_alarm_grade, qualities, new int[]{6, 3, 1});
        failedCount = 0;

        // Registration order sets the order of both the reads and the writes, because the base
        // class walks each list from index 0 one request at a time.
        motionConfig = new ConfigParam(ECONFIG.MOTION, _motion);
        AddGetAndSetCfg(motionConfig);

        blindConfig = new ConfigParam(ECONFIG.SHELTER, _blind);
        AddGetAndSetCfg(blindConfig);

        lossConfig = new ConfigParam(ECONFIG.VIDEO_LOSS, _loss);
        AddGetAndSetCfg(lossConfig);

        InitImageCheck(R.id.loss_st_0_bEnable);

        InitImageCheck(R.id.motion_st_0_bEnable);
        InitImageCheck(R.id.motion_record_bEnable);
        InitImageCheck(R.id.motion_image_bEnable);
        InitImageCheck(R.id.motion_pushmsg_bEnable);

        InitImageCheck(R.id.blind_st_0_bEnable);
        InitImageCheck(R.id.blind_record_bEnable);
        InitImageCheck(R.id.blind_image_bEnable);
        InitImageCheck(R.id.blind_pushmsg_bEnable);

        // Must come after the three registrations; with an empty get list the base class sends no
        // request and updateUI is never called.
        GetConfig();
    }

    @Override
    public void updateUI(int id, boolean success) {
        if (id == ECONFIG.MOTION) {
            if (success) {
                // Collapses the device level into a spinner value: 1–2 become 1, 3–4 become 3, 5–6
                // become 6, and any other level becomes -1; for example, a device level of 4 is
                // shown as 3.
                int tmp = -1;
                switch (_motion.st_2_iLevel) {
                    case 1:
                    case 2:
                        tmp = 1;
                        break;
                    case 3:
                    case 4:
                        tmp = 3;
                        break;
                    case 5:
                    case 6:
                        tmp = 6;
                        break;
                    default:
                        break;
                }
                _motion.st_2_iLevel = tmp;
                System.out.println("_motion.st_2_iLevel--->>" +_motion.st_2_iLevel);
                SetValue(R.id.motion_st_0_bEnable, _motion.st_0_bEnable);
                SetValue(R.id.motion_record_bEnable, (_motion.st_4_hEvent.st_10_bRecordEn));
                SetValue(R.id.motion_image_bEnable, (_motion.st_4_hEvent.st_12_bSnapEn));
                SetValue(R.id.motion_pushmsg_bEnable, (_motion.st_4_hEvent.st_17_bMessage));
                SetValue(R.id.motion_alarm_grade, _motion.st_2_iLevel);

            } else {
                failedCount++;
                // Removing the config from the set list keeps SaveConfig from writing back a
                // struct that was never filled; only the set list changes, so the get chain's
                // sequence-based indexes stay valid.
                removeSet(motionConfig);
                findViewById(R.id.ll_dev_alarm_main).setVisibility(View.GONE);
            }
        } else if (id == ECONFIG.SHELTER) {
            if (success) {
                SetValue(R.id.blind_st_0_bEnable, _blind.st_0_bEnable);
                SetValue(R.id.blind_record_bEnable, (_blind.st_3_hEvent.st_10_bRecordEn));
                SetValue(R.id.blind_image_bEnable, (_blind.st_3_hEvent.st_12_bSnapEn));
                SetValue(R.id.blind_pushmsg_bEnable, (_blind.st_3_hEvent.st_17_bMessage));
            } else {
                failedCount++;
                removeSet(blindConfig);
                findViewById(R.id.ll_blind_record_layout).setVisibility(View.GONE);
            }
        } else if (id == ECONFIG.VIDEO_LOSS) {
            if (success) {
                SetValue(R.id.loss_st_0_bEnable, _loss.st_0_bEnable);
            } else {
                failedCount++;
                removeSet(lossConfig);
                findViewById(R.id.rl_dev_alarm_video_loss_alarm).setVisibility(View.GONE);
            }
        }
        // Each config is read once per GetConfig, so a count of 3 means all three reads failed and
        // nothing is left to edit.
        if(failedCount==3) {
            finish();
        }
    }

    @Override
    public int setValues() {
        // Every switch is read as an int, where 0 means off and any other value means on.
        _loss.st_0_bEnable = (GetIntValue(R.id.loss_st_0_bEnable) == 0) ? false
                : true;

        _motion.st_0_bEnable = (GetIntValue(R.id.motion_st_0_bEnable) == 0) ? false
                : true;
        _motion.st_4_hEvent.st_10_bRecordEn = (GetIntValue(R.id.motion_record_bEnable) == 0) ? false
                : true;
        _motion.st_4_hEvent.st_17_bMessage = (GetIntValue(R.id.motion_pushmsg_bEnable) == 0) ? false
                : true;

        // Any grade value other than 1 or 3 is saved as level 6.
        if(GetIntValue(R.id.motion_alarm_grade) ==1){
            _motion.st_2_iLevel = 1;
        }
        else if(GetIntValue(R.id.motion_alarm_grade)==3){
            _motion.st_2_iLevel = 3;
        }
        else{
            _motion.st_2_iLevel=6;
        }

        // The channel bit in the record mask follows the flag: for _chn 2 the bit is 1 << 2 = 4,
        // so the mask is ORed with 4 when on and ANDed with ~4 when off, leaving other channels'
        // bits unchanged.
        if (_motion.st_4_hEvent.st_10_bRecordEn) {
            _motion.st_4_hEvent.st_00_dwRecord |= (1 << _chn);
        } else {
            _motion.st_4_hEvent.st_00_dwRecord &= (~(1 << _chn));
        }

        _motion.st_4_hEvent.st_12_bSnapEn = (GetIntValue(R.id.motion_image_bEnable) == 0) ? false
                : true;
        if (_motion.st_4_hEvent.st_12_bSnapEn) {
            _motion.st_4_hEvent.st_03_dwSnapShot |= (1 << _chn);
        } else {
            _motion.st_4_hEvent.st_03_dwSnapShot &= (~(1 << _chn));
        }

        _blind.st_0_bEnable = (GetIntValue(R.id.blind_st_0_bEnable) == 0) ? false
                : true;
        _blind.st_3_hEvent.st_10_bRecordEn = (GetIntValue(R.id.blind_record_bEnable) == 0) ? false
                : true;
        _blind.st_3_hEvent.st_17_bMessage = (GetIntValue(R.id.blind_pushmsg_bEnable) == 0) ? false
                : true;

        if (_blind.st_3_hEvent.st_10_bRecordEn) {
            _blind.st_3_hEvent.st_00_dwRecord |= (1 << _chn);
        } else {
            _blind.st_3_hEvent.st_00_dwRecord &= (~(1 << _chn));
        }

        _blind.st_3_hEvent.st_12_bSnapEn = (GetIntValue(R.id.blind_image_bEnable) == 0) ? false
                : true;
        if (_blind.st_3_hEvent.st_12_bSnapEn) {
            _blind.st_3_hEvent.st_03_dwSnapShot |= (1 << _chn);
        } else {
            _blind.st_3_hEvent.st_03_dwSnapShot &= (~(1 << _chn));
        }
        // Returning 0 lets SaveConfig go on to send the first set request; any other value would
        // stop it.
        return 0;
    }
}
