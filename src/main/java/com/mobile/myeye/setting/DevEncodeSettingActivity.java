/*
 * Lets the user edit the main and extra stream encoding of one device channel while keeping both
 * streams within the channel's encoding capacity. The base class loads the simplified encode
 * config. The encode ability and normal config are requested directly and parsed in
 * OnFunSDKResult. Capacity is counted as a resolution's frame size times its frames per second,
 * and resolution choices arrive as bit masks indexed like s_res_str_0 and s_res_size. updateUI
 * fills each spinner with only its current value; touching a spinner rebuilds its list to what
 * fits, and main-stream selections push the extra stream back into budget.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.basic.G;
import com.lib.ECONFIG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.CONFIG_EncodeAbility;
import com.lib.sdk.struct.SDK_CONFIG_ENCODE_SIMPLIIFY;
import com.lib.sdk.struct.SDK_CONFIG_NORMAL;
import com.lib.sdk.struct.SDK_EncodeConfigAll_SIMPLIIFY;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;

public class DevEncodeSettingActivity extends DevConfigBase implements
		View.OnTouchListener, AdapterView.OnItemSelectedListener {
	/**
	 * Holds the encode settings of every channel; the base class fills it under
	 * SYSENCODE_SIMPLIIFY.
	 */
	SDK_EncodeConfigAll_SIMPLIIFY _cfg = new SDK_EncodeConfigAll_SIMPLIIFY();
	/**
	 * Capacity data: the per-channel max power and the resolution masks read by GetMainResMark and
	 * GetSubResMark.
	 */
	CONFIG_EncodeAbility _eab = new CONFIG_EncodeAbility();
	SDK_CONFIG_NORMAL _noraml = new SDK_CONFIG_NORMAL();
	/**
	 * Entry of _cfg for _chnIndex that every later read and write goes through; stays null if
	 * _chnIndex is outside the array.
	 */
	SDK_CONFIG_ENCODE_SIMPLIIFY _chnCfg;
	int _chnIndex = DataCenter.Instance().nOptChannel;
	/**
	 * Index of the smallest extra resolution that any allowed main resolution permits; -1 until
	 * InitMinSubRes finds one.
	 */
	int _nMinSubRes = -1;
	/**
	 * Last main resolution and rate seen, so onItemSelected can ignore selections that change
	 * neither.
	 */
	int _nLastRes = 0;
	int _nLastRate = 0;
	/**
	 * Frame rate ceiling, 25 until the normal config arrives.
	 */
	int _nMaxRate = 25;

	// Frame size for each resolution index, in the order of s_res_str_0
	static final int[] s_res_size = { 405504, 202752, 202752, 101376, 25344,
			307200, 76800, 230400, 20480, 46080, 534528, 921600, 1228800,
			1920000, 2073600, 2304000, 2635776, 3145728, 5271552 };

	/**
	 * Must equal the length of s_res_str_0 and s_res_size; resolution bit masks use bits 0 to 18.
	 */
	public int N_RESOLUTION_COUNT = 19;
	public final static String[] s_res_str_0 = { "D1", "HD1", "BCIF", "CIF",
			"QCIF", "VGA", "QVGA", "SVCD", "QQVGA", "ND1", "960H", "720P",
			"960", "UXGA ", "1080P", "WUXGA", "2_5M", "3M", "5M" };
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_encode_setting);
		SetTitle(R.string.Configure_Encoding);

		int[] quals = { R.string.Bad, R.string.Poor, R.string.General,
				R.string.Good, R.string.Better, R.string.Best };
		int[] qualValus = { 1, 2, 3, 4, 5, 6 };
		InitSpinnerText(R.id.sp_main_definition, quals, qualValus);
		InitSpinnerText(R.id.sp_sub_definition, quals, qualValus);
		ConfigParam cp = new ConfigParam(ECONFIG.SYSENCODE_SIMPLIIFY, _cfg);
		// Channel -1 goes with the all-channels struct; the selected channel's entry is picked out
		// below.
		cp.chnnel = -1;
		AddGetAndSetCfg(cp);
		// These two configs bypass the base class, so their replies are handled in OnFunSDKResult.
		FunSDK.DevGetConfig(GetId(),
				DataCenter.Instance().strOptDevID, ECONFIG.ABILTY_ENCODE,
				G.Sizeof(_eab), -1/* chn */, 5000, 0);
		FunSDK.DevGetConfig(GetId(),
				DataCenter.Instance().strOptDevID, ECONFIG.SYSNORMAL,
				G.Sizeof(_noraml), -1/* chn */, 5000, 0);

		if (_chnIndex >= 0 && _chnIndex < _cfg.st_0_vEncodeConfigAll.length)
			_chnCfg = _cfg.st_0_vEncodeConfigAll[_chnIndex];

		int[] sps = { R.id.sp_main_resolution, R.id.sp_main_frame,
				R.id.sp_sub_resolution, R.id.sp_sub_frame };
		// Touch rebuilds the choices of all four spinners, but only the first three get selection
		// callbacks, so changing the extra frame rate triggers no rebalancing.
		for (int i = 0; i < sps.length; i++) {
			Spinner sp = (Spinner) findViewById(sps[i]);
			sp.setOnTouchListener(this);
			if (i < 3)
				sp.setOnItemSelectedListener(this);
		}

		InitImageCheck(R.id.ck_main_voice);

		InitImageCheck(R.id.ck_sub_video);
		InitImageCheck(R.id.ck_sub_voice);

		GetConfig();
		MyEyeApplication.getInstance().addActivity(this);
	}

	@Override
	public void OnClicked(int id) {
		super.OnClicked(id);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// Reply code 5107 with a non-negative arg1 is handled here; arg3 says which config the
		// bytes carry.
		if (msg.what == 5107 && msg.arg1 >= 0) {
			if (ex.arg3 == ECONFIG.ABILTY_ENCODE) {
				G.BytesToObj(_eab, ex.pData);
			}
			else if (ex.arg3 == ECONFIG.SYSNORMAL) {
				G.BytesToObj(_noraml, ex.pData);
				// Format 0 caps rates at 25, any other value at 30.
				_nMaxRate = _noraml.st_08_iVideoFormat == 0 ? 25 : 30;
			}
		}
		return super.OnFunSDKResult(msg, ex);
	}

	/**
	 * Walks every main resolution in the main mask and every extra resolution allowed with it,
	 * keeping the index of the smallest frame size. For example, if the extra masks allow CIF
	 * (101376) and QCIF (25344), _nMinSubRes becomes 4. If no bit is set it stays -1. The return
	 * value is always 0.
	 */
	int InitMinSubRes() {
		int nMinResSize = 0;

		int nMainMark = GetMainResMark();
		for (int j = 0; j < N_RESOLUTION_COUNT; j++) {
			if ((1 << j & nMainMark) != 0) {
				int nSubResMark = GetSubResMark(j);
				for (int i = 0; i < N_RESOLUTION_COUNT; i++) {
					if ((1 << i & nSubResMark) != 0
							&& (nMinResSize == 0 || nMinResSize > GetResolutionSize(i))) {
						nMinResSize = GetResolutionSize(i);
						_nMinSubRes = i;
					}
				}
			}
		}

		return 0;
	}

	@Override
	public void updateUI(int id, boolean isSuccess) {
		if (!isSuccess) {
			finish();
			return;
		}

		// Needs the ability data, so it is retried on every call while the index is still -1.
		if (_nMinSubRes == -1) {
			InitMinSubRes();
		}

		if (id == ECONFIG.SYSENCODE_SIMPLIIFY) {
			// The main rate is clamped to _nMaxRate before being remembered, so a stored rate
			// above the ceiling is shown as the ceiling.
			_nLastRes = _chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_1_iResolution;
			_nLastRate = _chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_4_nFPS > _nMaxRate ? _nMaxRate
					: _chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_4_nFPS;
			
			// Each spinner starts with just its current value; onTouch widens the list when the
			// user opens it.
			InitSpinnerText(R.id.sp_main_resolution,
					new String[] { GetResFromIndex(_chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_1_iResolution) },
					new int[] { _chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_1_iResolution});
			
			InitSpinnerText(R.id.sp_sub_resolution,
					new String[] { GetResFromIndex(_chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_1_iResolution) },
					new int[] { _chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_1_iResolution});
			
			InitSpinnerText(
					R.id.sp_main_frame,
					new String[] { ""+ (_chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_4_nFPS > _nMaxRate ? _nMaxRate
									: _chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_4_nFPS) },
					new int[] { _chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_4_nFPS > _nMaxRate ? _nMaxRate
									: _chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_4_nFPS });
			InitSpinnerText(
					R.id.sp_sub_frame,
					new String[] { ""+(_chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_4_nFPS > _nMaxRate ? _nMaxRate
									: _chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_4_nFPS) },
					new int[] { _chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_4_nFPS > _nMaxRate ? _nMaxRate
									: _chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_4_nFPS });
			
			SetValue(R.id.sp_main_resolution,_nLastRes);
			SetValue(R.id.sp_main_frame,_nLastRate);
			SetValue(R.id.sp_main_definition,_chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_3_iQuality);
			SetValue(R.id.ck_main_voice,_chnCfg.st_0_dstMainFmt.st_3_bAudioEnable);

			SetValue(R.id.sp_sub_resolution,_chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_1_iResolution);
			SetValue(R.id.sp_sub_frame,_chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_4_nFPS);
			SetValue(R.id.sp_sub_definition,_chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_3_iQuality);
			SetValue(R.id.ck_sub_voice, _chnCfg.st_1_dstExtraFmt.st_3_bAudioEnable);
			SetValue(R.id.ck_sub_video, _chnCfg.st_1_dstExtraFmt.st_2_bVideoEnable);
		}
	}

	@Override
	public int setValues() {
		// Same lazy setup as in updateUI.
		if (_nMinSubRes == -1) {
			InitMinSubRes();
		}

		_chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_1_iResolution = GetIntValue(R.id.sp_main_resolution);
		_chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_4_nFPS = GetIntValue(R.id.sp_main_frame);
		_chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_3_iQuality = GetIntValue(R.id.sp_main_definition);
		_chnCfg.st_0_dstMainFmt.st_3_bAudioEnable = (byte) GetIntValue(R.id.ck_main_voice);
		
		_chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_1_iResolution = GetIntValue(R.id.sp_sub_resolution);
		_chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_4_nFPS = GetIntValue(R.id.sp_sub_frame);
		_chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_3_iQuality = GetIntValue(R.id.sp_sub_definition);
		_chnCfg.st_1_dstExtraFmt.st_2_bVideoEnable = (byte) GetIntValue(R.id.ck_sub_video);
		// With extra video off, extra audio is forced off and its checkbox cleared to match.
		if (_chnCfg.st_1_dstExtraFmt.st_2_bVideoEnable == 0) 
		{
			_chnCfg.st_1_dstExtraFmt.st_3_bAudioEnable = 0;
			SetValue(R.id.ck_sub_voice,0);
		}
		else
			_chnCfg.st_1_dstExtraFmt.st_3_bAudioEnable = (byte) GetIntValue(R.id.ck_sub_voice);
		return 0;
	}

	/**
	 * Mask of main resolutions for the channel; a zero per-channel mask falls back to the
	 * channel's encode-info mask.
	 */
	int GetMainResMark() {
		int nRetMark = _eab.st_3_ImageSizePerChannel[_chnIndex];
		if (nRetMark == 0) {
			nRetMark = _eab.st_5_vEncodeInfo[_chnIndex].st_5_uiResolution;
		}

		return nRetMark;
	}

	/**
	 * Mask of extra resolutions allowed alongside main resolution nMainRes, falling back to the
	 * combined-encode info when that entry is zero.
	 */
	int GetSubResMark(int nMainRes) {
		int nRetMark = _eab.st_8_ExImageSizePerChannelEx[_chnIndex][nMainRes];
		if (nRetMark == 0) {
			nRetMark = _eab.st_6_vCombEncInfo[_chnIndex].st_5_uiResolution;
		}

		return nRetMark;
	}

	/**
	 * An out-of-range index gives an empty label.
	 */
	String GetResFromIndex(int index) {
		return index >= 0 && index < N_RESOLUTION_COUNT ? s_res_str_0[index]
				: "";
	}

	/**
	 * An out-of-range index, including -1 from an unset _nMinSubRes, uses index 0's size.
	 */
	int GetResolutionSize(int nResIndex) {
		return nResIndex >= 0 && nResIndex < N_RESOLUTION_COUNT ? s_res_size[nResIndex]
				: s_res_size[0];
	}

	/**
	 * Counts down from _nMaxRate to the highest rate whose frame size times rate fits
	 * nLastAbility. Example: ability 2000000 at 720P (921600) gives 2, since 3 fps needs 2764800.
	 * A negative ability ends at -1.
	 */
	int GetMaxRate(int nLastAbility, int nResIndex) {
		int nResSize = GetResolutionSize(nResIndex);
		int i = _nMaxRate;
		for (; i > -1 && (nResSize * i) > nLastAbility; i--)
			;

		return i;
	}

	/**
	 * Keeps the bits of nSupportResMark whose frame size at nRate fits within nLastAbility.
	 */
	int GetResMark(int nLastAbility, int nRate, int nSupportResMark) {
		int nRetMark = 0;
		for (int i = 0; i < N_RESOLUTION_COUNT; i++) {
			if (((1 << i) & nSupportResMark) == 0) {
				continue;
			}

			int nSize = GetResolutionSize(i);
			if ((nSize * nRate) <= nLastAbility) {
				nRetMark |= (1 << i);
			}
		}

		return nRetMark;
	}

	/**
	 * Capacity left after one stream at this resolution and rate, possibly negative. Example:
	 * 10000000 minus 1080P (2073600) at 4 fps leaves 1705600.
	 */
	int GetLastAbility(int nMaxPower, int nResIndex, int nRate) {
		return nMaxPower - (GetResolutionSize(nResIndex) * nRate);
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {
		// Lists are rebuilt on press, before the dropdown opens; returning false lets the spinner
		// handle the touch as usual.
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.sp_main_resolution: {
				// Main choices reserve room for the smallest extra resolution at 1 fps.
				int nLastAbility = GetLastAbility(
						_eab.st_2_nMaxPowerPerChannel[_chnIndex], _nMinSubRes,
						1);
				int nSupportResMark = GetMainResMark();
				int nRate = GetIntValue(R.id.sp_main_frame);

				int nRetMark = GetResMark(nLastAbility, nRate, nSupportResMark);

				UpdateResSpanner(R.id.sp_main_resolution, nRetMark);
			}
				break;
			case R.id.sp_main_frame: {
				int nLastAbility = GetLastAbility(
						_eab.st_2_nMaxPowerPerChannel[_chnIndex], _nMinSubRes,
						1);
				int nRes = GetIntValue(R.id.sp_main_resolution);
				int nMaxRate = GetMaxRate(nLastAbility, nRes);

				UpdateRateSpanner(R.id.sp_main_frame, nMaxRate);
			}
				break;
			case R.id.sp_sub_resolution: {
				int nMyRes = GetIntValue(R.id.sp_main_resolution);
				int nMyRate = GetIntValue(R.id.sp_main_frame);

				// The extra stream gets whatever the current main resolution and rate leave.
				int nLastAbility = GetLastAbility(
						_eab.st_2_nMaxPowerPerChannel[_chnIndex], nMyRes,
						nMyRate);

				int nSupportResMark = GetSubResMark(nMyRes);
				// Rate 1 lists every resolution that can run at all; the extra frame spinner then
				// limits the rate.
				int nSubRate = 1;

				int nRetMark = GetResMark(nLastAbility, nSubRate,
						nSupportResMark);

				UpdateResSpanner(R.id.sp_sub_resolution, nRetMark);
			}
				break;
			case R.id.sp_sub_frame: {
				int nMyRes = GetIntValue(R.id.sp_main_resolution);
				int nMyRate = GetIntValue(R.id.sp_main_frame);

				int nLastAbility = GetLastAbility(
						_eab.st_2_nMaxPowerPerChannel[_chnIndex], nMyRes,
						nMyRate);
				int nSubRes = GetIntValue(R.id.sp_sub_resolution);

				int nMaxRate = GetMaxRate(nLastAbility, nSubRes);

				UpdateRateSpanner(R.id.sp_sub_frame, nMaxRate);
			}
				break;
			default: {

			}
				break;
			}
		}

		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
		switch (av.getId()) {
		case R.id.sp_main_resolution:
		case R.id.sp_main_frame: {
			int nMyRes = GetIntValue(R.id.sp_main_resolution);
			int nMyRate = GetIntValue(R.id.sp_main_frame);
			// Unchanged main values stop here.
			boolean bChanged = (_nLastRes != nMyRes) | (nMyRate != _nLastRate);
			if (!bChanged) {
				break;
			}

			_nLastRes = nMyRes;
			_nLastRate = nMyRate;

			int i = 0;
			int nLastAbility = GetLastAbility(
					_eab.st_2_nMaxPowerPerChannel[_chnIndex], nMyRes, nMyRate);
			int nSupportResMark = GetSubResMark(nMyRes);
			int nSubRes = GetIntValue(R.id.sp_sub_resolution);
			int nSubRate = GetIntValue(R.id.sp_sub_frame);
			int nRetMark = GetResMark(nLastAbility, nSubRate, nSupportResMark);
			// The current extra resolution no longer fits at its rate: list every extra resolution
			// that fits at 1 fps, then select the lowest index that fits at the current extra
			// rate.
			if (((1 << nSubRes) & nRetMark) == 0) {
				nRetMark = GetResMark(nLastAbility, 1, nSupportResMark);
				UpdateResSpanner(R.id.sp_sub_resolution, nRetMark);
				for (i = 0; i < N_RESOLUTION_COUNT; i++) {
					nRetMark = GetResMark(nLastAbility, nSubRate,
							nSupportResMark);
					if (((1 << i) & nRetMark) != 0) {
						SetValue(R.id.sp_sub_resolution, i);
						break;
					}
				}

				if (i < N_RESOLUTION_COUNT) {
					break;
				}

				// None fits at the current rate, so rates fall from _nMaxRate until some
				// resolution fits; the lowest such index is chosen and the rate list is cut to
				// 1..j.
				for (int j = _nMaxRate; j > 0; j--) {
					nRetMark = GetResMark(nLastAbility, j, nSupportResMark);
					for (i = 0; i < N_RESOLUTION_COUNT; i++) {
						if (((1 << i) & nRetMark) != 0) {
							SetValue(R.id.sp_sub_resolution, i);
							UpdateRateSpanner(R.id.sp_sub_frame, j);
							SetValue(R.id.sp_sub_frame, j);
							return;
						}
					}
				}
			}
		}
			break;
		case R.id.sp_sub_resolution: {
			int nMyRes = GetIntValue(R.id.sp_main_resolution);
			int nMyRate = GetIntValue(R.id.sp_main_frame);
			int nLastAbility = GetLastAbility(
					_eab.st_2_nMaxPowerPerChannel[_chnIndex], nMyRes, nMyRate);

			int nSupportResMark = GetSubResMark(nMyRes);
			int nSubRes = GetIntValue(R.id.sp_sub_resolution);
			int nSubRate = GetIntValue(R.id.sp_sub_frame);
			int nRetMark = GetResMark(nLastAbility, nSubRate, nSupportResMark);
			// Still fits at the current extra rate, so nothing needs adjusting.
			if (((1 << nSubRes) & nRetMark) != 0) {
				break;
			}

			// Otherwise takes the highest rate from 25 down at which the chosen resolution fits
			// and cuts the rate list to it; if none fits, nothing changes.
			for (int j = 25; j > 0; j--) {
				nRetMark = GetResMark(nLastAbility, j, nSupportResMark);
				if (((1 << nSubRes) & nRetMark) != 0) {
					UpdateRateSpanner(R.id.sp_sub_frame, j);
					SetValue(R.id.sp_sub_frame, j);
					break;
				}
			}
		}
			break;
		default: {

		}
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> av) {
	}

	/**
	 * Builds parallel label and value arrays from the set bits of nMark, lowest index first, then
	 * restores the earlier selection.
	 */
	void UpdateResSpanner(int id, int nMark) {
		int i = 0;
		int nCount = 0;

		for (i = 0; i < N_RESOLUTION_COUNT; i++) {
			if (((1 << i) & nMark) != 0) {
				nCount++;
			}
		}

		String[] sv = new String[nCount];
		int[] vs = new int[nCount];
		int j = 0;
		for (i = 0; i < N_RESOLUTION_COUNT; i++) {
			if (((1 << i) & nMark) != 0) {
				sv[j] = GetResFromIndex(i);
				vs[j] = i;
				j++;
			}
		}

		// Read before refilling, because refilling replaces the spinner's items.
		int old = GetIntValue(id);
		InitSpinnerText(id, sv, vs);
		SetValue(id, old);
	}

	/**
	 * Offers 1 to nMaxRate. Zero or less (GetMaxRate's -1) gives an empty list.
	 */
	void UpdateRateSpanner(int id, int nMaxRate) {
		nMaxRate = Math.max(nMaxRate, 0);
		String[] sv = new String[nMaxRate];
		int[] vs = new int[nMaxRate];

		for (int i = 0; i < nMaxRate; i++) {
			sv[i] = "" + (i + 1);
			vs[i] = (i + 1);
		}

		int old = GetIntValue(id);
		InitSpinnerText(id, sv, vs);
		SetValue(id, old);
	}
}
