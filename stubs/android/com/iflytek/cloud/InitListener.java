// Stand-in for iFlytek's InitListener: told the (stand-in) engine's init code.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
