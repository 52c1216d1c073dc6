/*
 * Package-private interface of shared int codes and two String constants, visible unqualified in
 * any implementing class. Some names share a value; for example, K and byte_ are both 1.
 */
package com.baidu.location;

import android.os.Environment;

interface au {

	int k_2 = 101;
	int f_2 = 110;
	int else_ = 12;
	int int_ = 111;
	int s_2 = 201;
	int K = 1;
	int B = 51;
	int for_ = 2;
	int e_2 = 52;
	int j_2 = 3;
	int C = 53;
	int try_ = 92;
	int u = 91;
	int q_2 = 4;
	int A = 55;
	int N = 5120;
	int c_2 = 0;
	int D = 13;
	int goto_ = 14;
	int P = 11;
	int v_2 = 71;
	int p_2 = 15;
	int z = 54;
	int char_ = 26;
	int l = 57;
	int long_ = 202;
	int F = 22;
	int J = 21;
	int if_ = 203;
	int n = 23;
	int O = 205;
	int void_ = 24;
	int do__2 = 25;
	int E = 12000;
	int o_2 = 27;
	int m_2 = 28;
	int g = 31;
	int I = 207;
	int w_2 = 41;
	int b = 204;
	int d_3 = 42;
	int case_ = 43;
	int x_2 = 81;
	int y = 56;
	int L = 61;
	int byte_ = 1;
	int t_2 = 62;
	int r_2 = 63;
	int M = 64;
	int G = 65;
	
	String h_2 = "baidu_location_service";
	/**
	 * Built once, when the interface is first initialized, by appending a fixed subfolder to the
	 * external storage path. Later changes to storage are not reflected.
	 */
	String H = Environment.getExternalStorageDirectory()
			.getPath() + "/baidu/tempdata";
	int new_ = 208;
	int i_2 = 206;
	
}
