package com.a.a;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Stand-in for the Facebook Android SDK's asynchronous Graph request runner (obfuscated name d).
 * A request runs on its own thread and is answered from the stand-in service's accounts (see b):
 * "/me" gives the signed-in user's {id, name}, "me/friends" gives {data: [{id, name}, ...]}. With
 * no session, no network or an unknown path the listener gets wrapUp(false).
 */
public class d
{
	final b m_session;

	public d(b session)
	{
		m_session = session;
	}

	public void a(final String graphPath, final m listener)
	{
		new Thread(new Runnable() {
			public void run() {
				JSONObject response = null;
				try {
					if (m_session.a() && b.isOnline(m_session.m_context)) {
						String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
						if (path.equals("me")) {
							response = user(0);
						} else if (path.equals("me/friends")) {
							JSONArray friends = new JSONArray();
							for (int x = 1; x < b.USERS.length; x++) friends.put(user(x));
							response = new JSONObject().put("data", friends);
						}
					}
				} catch (Exception ex) {
					response = null;
				}
				if (response == null) listener.wrapUp(false);
				else listener.onComplete(response);
			}
		}).start();
	}

	private static JSONObject user(int x) throws Exception
	{
		return new JSONObject().put("id", b.USERS[x][0]).put("name", b.USERS[x][1]);
	}
}
