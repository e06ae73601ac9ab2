/*
 * NetUtil turns each app action into a POST request and passes it to OKNetUtil. Each method joins
 * host with an endpoint path, fills an MHashMap (built from the stored Context) with a "method"
 * action name and the call's arguments, and forwards the URL, parameters, the caller's tag and the
 * listener to OKNetUtil.I().post. One shared instance keeps the Context from the latest getI call,
 * so getI must run before any request method. getDataByURL takes its URL from the caller and sends
 * no "method" key. getPartakeCodeByBids uses postMain and returns its result instead of taking a
 * listener.
 */
package com.calledor.util;

import android.content.Context;

import com.calledor.bean.MHashMap;

import java.net.URLEncoder;

public class NetUtil
{
	/**
	 * Shared instance, created on the first getI call and reused afterwards; the class never
	 * resets it to null.
	 */
	private static NetUtil util;
	/**
	 * Overwritten on every getI call, so each MHashMap built later receives the Context from the
	 * most recent getI caller, not the one that first created the instance.
	 */
	private Context mContext;
	/**
	 * Private, so getI is the only way to obtain an instance.
	 */
	private NetUtil()
	{}


	/**
	 * Returns the shared instance after storing c in it; callers normally chain a request method
	 * onto the result.
	 */
	public static NetUtil getI(Context c)
	{
		if(util==null)
			util=new NetUtil();
		// Runs on every call, not only on creation, so a stale Context from an earlier caller is
		// replaced before the next request is built.
		util.mContext=c;
		return util;
	}


	/**
	 * Read once when the class loads, from the system property "calledor.host", falling back to
	 * the default string shown here; setting the property later has no effect. Every endpoint URL
	 * is this value plus a path suffix such as "/user" or "/partake".
	 */
	public static final String host=System.getProperty("calledor.host", "https://www.host.example/sshare");


	public void getType(Object tag,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/type";
		// put returns the map itself, which lets the parameters be chained in one expression.
		MHashMap parmas=new MHashMap(mContext).put("method","get");
		// The tag and listener are passed to OKNetUtil unchanged; this class does not read either
		// one.
		OKNetUtil.I().post(url, parmas, tag, l);
	}


	//获取商品列表
	public void getShare(Object tag,int tid,int page,int pnum,int sort,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/content";
		// The category id goes under "tid", and the paging and ordering values go under "page",
		// "pnum" and "sort" as plain ints.
		MHashMap parmas=new MHashMap(mContext).put("method","get")
				.put("tid", tid).put("page", page).put("pnum", pnum)
				.put("sort", sort);
		OKNetUtil.I().post(url, parmas, tag, l);
	}

	//login
	public void loginByToken(Object tag,String token,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/user";
		MHashMap parmas=new MHashMap(mContext).put("method","quickLogin")
				.put("token",  token);
		OKNetUtil.I().post(url, parmas, tag, l);
	}


	public void addTreeace(Object tag,String token,String name,String df,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/type";
		// Uses the same "/type" endpoint as getType, but with action "add"; the df argument is
		// sent under the key "url".
		MHashMap parmas=new MHashMap(mContext).put("method","add")
				.put("token",  token).put("url",df).put("name",name);
		OKNetUtil.I().post(url, parmas, tag, l);
	}

	//send validation code
	public void sendVcode(Object tag,String phone,int type,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/user";
		// type is sent as an int beside the phone number, so one server action handles every kind
		// of code request.
		MHashMap parmas=new MHashMap(mContext).put("method","scode")
				.put("phone",phone).put("type",type);
		OKNetUtil.I().post(url, parmas, tag, l);
	}


	//reg
	public void regByPhone(Object tag,String phone,String pass,String vcode,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/user";
		// Same endpoint and action name ("add") as addTreeace, but on "/user", so the path alone
		// decides what is added.
		MHashMap parmas=new MHashMap(mContext).put("method","add")
				.put("phone",phone).put("pass",pass).put("vcode",vcode);
		OKNetUtil.I().post(url, parmas, tag, l);
	}


	//update
	public void update(Object tag,String phone,String npass,String vcode,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/user";
		// Sends the same keys as regByPhone, with action "update"; the new password npass goes
		// under "pass".
		MHashMap parmas=new MHashMap(mContext).put("method","update")
				.put("phone",phone).put("pass",npass).put("vcode",vcode);
		OKNetUtil.I().post(url, parmas, tag, l);
	}


	//login
	public void login(Object tag,String phone,String pass,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/user";
		MHashMap parmas=new MHashMap(mContext).put("method","login")
				.put("phone",phone).put("pass",pass);
		OKNetUtil.I().post(url, parmas, tag, l);
	}


	//get partake people info
	public void getPartakeUser(Object tag,int id,String token,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/content";
		// The id parameter is sent under the key "aid", not "id".
		MHashMap parmas=new MHashMap(mContext).put("method","gptake")
				.put("aid",id).put("token",token);
		OKNetUtil.I().post(url, parmas, tag, l);
	}


	//partake add
	public void addPartake(Object tag,String token,int scid,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/partake";
		MHashMap parmas=new MHashMap(mContext).put("method","add")
				.put("scid",scid).put("token",token);
		OKNetUtil.I().post(url, parmas, tag, l);
	}



	//update user icon

	public void update(Object tag,String token,int icon,OKNetUtil.OnOKNetDataEndListener l)
	{
		// Overload of update that takes a token and an int icon instead of phone, password and
		// code; action "uicon" on "/user".
		String url=host+"/user";
		MHashMap parmas=new MHashMap(mContext).put("method","uicon")
				.put("icon",icon).put("token",token);
		OKNetUtil.I().post(url, parmas, tag, l);
	}




	//updatePass

	public void loginUpass(Object tag,String token,String spass,String npass,OKNetUtil.OnOKNetDataEndListener l)
	{
		// The old password spass is sent as "spass" and the new password as "pass".
		String url=host+"/user";
		MHashMap parmas=new MHashMap(mContext).put("method","upass")
				.put("spass",spass).put("pass",npass).put("token",token);
		OKNetUtil.I().post(url, parmas, tag, l);
	}


	//partake stop
	public void stopPartake(Object tag,String token,int scid,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/partake";
		MHashMap parmas=new MHashMap(mContext).put("method","stop")
				.put("token", token).put("scid", scid);
		OKNetUtil.I().post(url, parmas, tag, l);
	}


	//get partake
	public void getPartakeByToken(Object tag,String token,int page,int pnum,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/partake";
		// Paged query: page and pnum pass straight through, with no check on range or sign.
		MHashMap param=new MHashMap(mContext).put("method", "get")
				.put("token",  token).put("page", page).put("pnum",pnum);
		OKNetUtil.I().post(url, param, tag, l);
	}



	public void  report(Object tag,String token,String nr,int maid,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/report";
		MHashMap param=new MHashMap(mContext).put("method", "add")
				.put("token", token).put("val", URLEncoder.encode(nr)).put("maid", maid);
		OKNetUtil.I().post(url, param, tag, l);
	}

	//del partake

	public void delPartake(Object tag,String token,int aid,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/partake";
		MHashMap param=new MHashMap(mContext).put("method", "del")
				.put("token", token).put("aid", aid);
		OKNetUtil.I().post(url, param, tag, l);
	}




	//bind phone

	public void bindPhone(Object tag,String token,String phone,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/user";
		MHashMap param=new MHashMap(mContext).put("method", "bind")
				.put("token", token).put("phone", phone);
		OKNetUtil.I().post(url, param, tag, l);
	}



	//publish
	public void addContent(Object tag,String token,int cid,String account,String pass,String num,String price,String day,int aaid,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/content";
		MHashMap parmas=new MHashMap(mContext).put("method","add")
				.put("token", token).put("cid", ""+cid).put("account",account);
		// Continues filling the same map in a second statement; aaid is sent under the key
		// "lmethod".
		parmas.put("pass",pass).put("num",num).put("price",price).put("day",day).put("lmethod",aaid);
		OKNetUtil.I().post(url, parmas, tag, l);
	}




	//get my publish
	public void getPublishByToken(Object tag,String token,int page,int pnum,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/partake";
		// Although this fetches the user's own published items, it posts to "/partake" with action
		// "getp", not to "/content".
		MHashMap param=new MHashMap(mContext).put("method", "getp")
				.put("token", token).put("page", page).put("pnum",pnum);
		OKNetUtil.I().post(url, param, tag, l);
	}




	public void  getPartakeCode(Object tag,String token,int bid,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/partake";
		MHashMap param=new MHashMap(mContext).put("method", "pcode")
				.put("token", token).put("bid", bid);
		OKNetUtil.I().post(url, param, tag, l);
	}



	//getPNum

	public void getPartakeNumInfo(Object tag,String token,int page,int pnum,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/partake";
		// Same paging keys as getPartakeByToken, with the separate action "getpni" on "/partake".
		MHashMap param=new MHashMap(mContext).put("method", "getpni")
				.put("token", token).put("page", page).put("pnum",pnum);
		OKNetUtil.I().post(url, param, tag, l);
	}


	//del my publish

	public void delContent(Object tag,String token,int aid,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/content";
		MHashMap param=new MHashMap(mContext).put("method", "del")
				.put("token", token).put("aid", aid);
		OKNetUtil.I().post(url, param, tag, l);
	}


	//upPass

	public void uPublishPass(Object tag,String token,int aid,String pass,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/content";
		// Action "update" on "/content" with aid and pass. This differs from the "/user" update,
		// which changes the account password.
		MHashMap param=new MHashMap(mContext).put("method", "update")
				.put("token", token).put("aid", aid).put("pass",pass);
		OKNetUtil.I().post(url, param, tag, l);
	}



	//getMSG

	public void getMsg(Object tag,String token,int page,int pnum,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/msg";
		MHashMap param=new MHashMap(mContext).put("method", "get")
				.put("token", token).put("page", page).put("pnum",pnum);
		OKNetUtil.I().post(url, param, tag, l);
	}





	public void  msgDel(Object tag,String token,String ides,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/msg";
		// ides is sent as one string under "lids"; it is passed through without being split or
		// checked.
		MHashMap param=new MHashMap(mContext).put("method", "adel")
				.put("token", token).put("lids", ides);
		OKNetUtil.I().post(url, param, tag, l);
	}



	//oneKey

	public void oneKey(Object tag,String token,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/msg";
		// Sends only the token with action "read", so the request names no single message.
		MHashMap param=new MHashMap(mContext).put("method", "read")
				.put("token", token);
		OKNetUtil.I().post(url, param, tag, l);
	}




	//upMsg

	public void upMsg(Object tag,String token,int lid,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/msg";
		// Despite the method name, this sends action "del" for the one message id lid.
		MHashMap param=new MHashMap(mContext).put("method", "del")
				.put("token", token).put("lid",lid);
		OKNetUtil.I().post(url, param, tag, l);
	}



	//clear

	public void msgClear(Object tag,String token,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/msg";
		MHashMap param=new MHashMap(mContext).put("method", "clear")
				.put("token", token);
		OKNetUtil.I().post(url, param, tag, l);
	}



	//config

	public void config(Object tag,String token,int vccode,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/user";
		// The vccode argument is sent under the key "vcode".
		MHashMap param=new MHashMap(mContext).put("method", "config")
				.put("token", token).put("vcode",vccode);
		OKNetUtil.I().post(url, param, tag, l);
	}


	//my publish getRequestList(getPList)

	public void getRequestList(Object tag,String token,int aid,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/partake";
		MHashMap param=new MHashMap(mContext).put("method", "rlist")
				.put("token", token).put("aid",aid);
		OKNetUtil.I().post(url, param, tag, l);
	}



	//nReceiveCode

	public void nReceiveCode(Object tag,String token,int bid,int aid,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/partake";
		// Both ids are required: aid identifies the published item and bid the participation
		// record, and they are put in that order.
		MHashMap param=new MHashMap(mContext).put("method", "nreceive")
				.put("token", token).put("aid",aid).put("bid",bid);
		OKNetUtil.I().post(url, param, tag, l);
	}




	//提交接收码
	public void submitCode(Object tag,String token,String code,int bid,int aid,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/partake";
		// The code string is sent under "mcode", the same key submitAdminCode uses on "/content".
		MHashMap param=new MHashMap(mContext).put("method", "subcode")
				.put("token", token).put("aid",aid).put("bid",bid).put("mcode",code);
		OKNetUtil.I().post(url, param, tag, l);
	}




	//getLMethod
	public void getLmethod(Object tag,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/type";
		// Takes no token or paging, only the action name "lmethod" on "/type".
		MHashMap param=new MHashMap(mContext).put("method", "lmethod");
		OKNetUtil.I().post(url, param, tag, l);
	}




	//updateCode
	public void submitAdminCode(Object tag,String token,int aid,String code,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/content";
		// Action "acode" on "/content"; the order of the aid, token and mcode puts has no effect
		// on which keys are sent.
		MHashMap param=new MHashMap(mContext).put("method", "acode")
				.put("aid", aid).put("token", token).put("mcode", code);
		OKNetUtil.I().post(url, param, tag, l);
	}






	public void getMtype(Object tag,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/mtype";
		MHashMap parmas=new MHashMap(mContext).put("method","get");
		OKNetUtil.I().post(url, parmas, tag, l);
	}

	/**
	 * Posts to the caller's full url without adding host or a "method" key. Any int argument equal
	 * to -1 is left out, and pxfs is sent as "sort".
	 */
	public void getDataByURL(Object tag,String url,int page,int pnum,int pxfs,int htype,OKNetUtil.OnOKNetDataEndListener l)
	{
		MHashMap parmas=new MHashMap(mContext);
		// For example, page=2, pnum=-1, pxfs=0, htype=-1 sends only page=2 and sort=0, because 0
		// is a real value and only -1 means omit.
		if(page!=-1)
			parmas.put("page", page);
		if(pnum!=-1)
			parmas.put("pnum",pnum);
		if(pxfs!=-1)
			parmas.put("sort",pxfs);
		if(htype!=-1)
			parmas.put("htype",htype);
		OKNetUtil.I().post(url, parmas, tag, l);
	}




	public void loginByWX(Object tag,String wxcode,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/user";
		// The wxcode argument is the only value sent besides the action "loginwx"; no token is
		// needed.
		MHashMap parmas=new MHashMap(mContext).put("method","loginwx")
				.put("wxcode",  wxcode);
		OKNetUtil.I().post(url, parmas, tag, l);
	}





	//我的邀请


	public void getInviteUser(Object tag,String token,int page,int pnum,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/user";
		MHashMap param=new MHashMap(mContext).put("method", "getinvite")
				.put("token", token).put("page", page).put("pnum",pnum);
		OKNetUtil.I().post(url, param, tag, l);
	}



	//邀请好友


	public void getNewInviteUser(Object tag,String token,String vids,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/user";
		// The vids string is sent under the singular key "vid".
		MHashMap param=new MHashMap(mContext).put("method", "inviteUser")
				.put("token", token).put("vid",vids);
		OKNetUtil.I().post(url, param, tag, l);
	}

	public void invite(Object tag,String token,String add,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/user";
		// The add argument is sent as "ivcode" with action "invite".
		MHashMap param=new MHashMap(mContext).put("method", "invite")
				.put("token", token).put("ivcode",add);
		OKNetUtil.I().post(url, param, tag, l);
	}



	//推荐数

	public void refCnum(Object tag,String token,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/user";
		MHashMap param=new MHashMap(mContext).put("method", "ref")
				.put("token", token);
		OKNetUtil.I().post(url, param, tag, l);
	}



	//获取热搜

	public void getHot(Object tag,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/search";
		MHashMap param=new MHashMap(mContext).put("method", "keys");
		OKNetUtil.I().post(url, param, tag, l);
	}


	//search

	public void search(Object tag,String key,int page,int pnum,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/search";
		MHashMap param=new MHashMap(mContext).put("method", "search")
				.put("key", key).put("page", page).put("pnum",pnum);
		OKNetUtil.I().post(url, param, tag, l);
	}


	//skill

	public void getSkillProduct(Object tag,int page,int pnum,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/product";
		MHashMap param=new MHashMap(mContext).put("method", "skill")
				 .put("page", page).put("pnum",pnum);
		OKNetUtil.I().post(url, param, tag, l);
	}



	public void count(Object tag,String token,int imsg,int ipu,int ipa,OKNetUtil.OnOKNetDataEndListener l)
	{
		String url=host+"/user";
		// The three counters go under the short keys "msg", "pu" and "pa", alongside the token.
		MHashMap param=new MHashMap(mContext).put("method", "count")
				.put("msg", imsg).put("token", token).put("pu", ipu).put("pa",ipa);
		OKNetUtil.I().post(url, param, tag, l);
	}


	/**
	 * Unlike the other requests, this takes no listener; it hands back whatever OKNetUtil.postMain
	 * returns for this "rCode" request.
	 */
	public Object getPartakeCodeByBids(Object tag,String token,String bids)
	{

		String url=host+"/partake";
		MHashMap param=new MHashMap(mContext).put("method", "rCode")
				.put("bids", bids).put("token", token);
		// The Object from postMain is returned unchanged; this method neither checks nor converts
		// it.
		return OKNetUtil.I().postMain(url, param, tag);

	}





}
