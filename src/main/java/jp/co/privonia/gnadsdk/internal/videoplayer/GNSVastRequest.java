/*
 * Loads a VAST response on a new background thread, either fetched over HTTP or given as text, and
 * parses it with GNSVastXmlParser. When the parser reports a passback, it makes one more fetch for
 * that AdTagURI. The outcome reaches the listener only through the Handler built in the
 * constructor, so callbacks run on the constructing thread. setListener must be called before
 * loading for the result to be delivered, and the parsed result stays in the public xmlParser
 * field.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import android.content.Context;
import android.os.Handler;

import java.net.HttpURLConnection;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.common.GNSHttpConnection;
import jp.co.privonia.gnadsdk.internal.mediation.GNSPrefUtil;

public class GNSVastRequest {

	private String tag = "GNSVastRequest";
	private Context context;
	/**
	 * Replaced on every parseXml call, so callers read the parsed ad from here after
	 * onLoadSuccess.
	 */
	public GNSVastXmlParser xmlParser;
	private String adUrl = "";
	private GNSVastRequestListener listener;
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this object, so that
	 * thread must have one.
	 */
	private Handler handler = new Handler();
	private String userAgent;
	private GNAdLogger logger;

	public GNSVastRequest(Context context) {
		this.context = context;
		userAgent = GNSPrefUtil.getUserAgent(context);
		logger = GNAdLogger.getInstance();
		logger.debug_i(tag, "UserAgent=" + userAgent);
	}

	public void setListener(GNSVastRequestListener listener) {
		this.listener = listener;
	}

	public void loadUrl(String url) {
		logger.debug_i(tag, "execUrl url=" + url);
		adUrl = url;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					logger.debug_i(tag, "willStartLoadURL=" + adUrl);
					// The 2 is in seconds and becomes a 2000 ms timeout in fetchHttp. A null or
					// empty body skips parsing and calls no listener method at all.
					String response_xml = fetchHttp(adUrl, 2/* TIMEOUT time */, userAgent);
					logger.debug_i(tag, "didReceiveResponse=" + response_xml);
					if (response_xml != null && !response_xml.isEmpty()) {
						parseXml(response_xml);
					}
				} catch (GNSException e) {
					logger.debug_e(tag, "execUrl GNSException occurred. Err:" + e.getCode() + " " + e.getMessage());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) listener.onLoadFailed(new GNSException(GNSException.ERR_VAST_REQUEST));
						}
					});
				} catch (Exception e) {
					logger.debug_e(tag,"execUrl exception occurred. :" + e.getMessage());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) listener.onLoadFailed(new GNSException(GNSException.ERR_VAST_REQUEST));
						}
					});
				}
			}
		});

		thread.start();
	}

	public void loadXml(String xml) {
		logger.debug_i(tag, "execXml");

		final String xml_ = xml;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				parseXml(xml_);
			}
		});

		thread.start();
	}

	/**
	 * Performs the passback fetch on the calling thread, so it is meant to run on the background
	 * threads started by loadUrl and loadXml.
	 */
	public void parseXml(String xml) {
		logger.debug_i(tag, "execXmlParse");

		try {
			xmlParser = new GNSVastXmlParser(context, xml, logger.getPriority());
			boolean passback_f = xmlParser.isPassback();
			if (passback_f) {
				final String passbackAdTagUri = xmlParser.getAdTagUri();
				logger.debug_i(tag, "AdTagURI         : " + passbackAdTagUri);

				logger.debug_i(tag, "willStartLoadURL=" + passbackAdTagUri);
				final String passback_response = fetchHttp(passbackAdTagUri, 2, userAgent);
				logger.debug_i(tag, "didReceiveResponse=" + passback_response);

				if (passback_response != null && !passback_response.isEmpty()) {
					// The passback parser is attached to the original one rather than replacing
					// it. An empty passback body leaves it unattached, and getVideoAdTagUri then
					// decides the result.
					xmlParser.setPassbackParser(new GNSVastXmlParser(context, passback_response, logger.getPriority()));
					logger.debug_i(tag, "Passback xml response.");
				}
			} else {
				logger.debug_i(tag, "Direct VAST xml response.");
			}

			// Nullのときは空を返す
			String videoAdTagUri = "";
			if (xmlParser != null)
				videoAdTagUri = xmlParser.getVideoAdTagUri();

			// A video URI that is missing after parsing is reported as invalid XML rather than as
			// a request failure.
			if (videoAdTagUri == null || videoAdTagUri.isEmpty()) {
				logger.e(tag, "Failed load video Ad tag.");
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) listener.onLoadFailed(new GNSException(GNSException.ERR_VAST_INVALID_XML));
					}
				});
			} else {
				logger.debug_i(tag, "VideoAd: " + videoAdTagUri);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) listener.onLoadSuccess();
					}
				});
			}
		} catch (GNSException e) {
			logger.debug_e(tag, "request GNSException occurred. Err:" + e.getCode() + " " + e.getMessage());
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) listener.onLoadFailed(new GNSException(GNSException.ERR_VAST_TRACKING_REQUEST));
				}
			});
		} catch (Exception e) {
			logger.debug_e(tag, "request exception occurred. message:" + e.getMessage());
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) listener.onLoadFailed(new GNSException(GNSException.ERR_OTHER));
				}
			});
		}
	}

	/**
	 * Sets a retry count of 5 and converts the timeout from seconds to milliseconds. Only HTTP 200
	 * returns the body; any other status throws ERR_STATUS_CODE_IS_NOT_OK, which each caller maps
	 * to its own listener error.
	 */
	private String fetchHttp(String url, int timeout, String userAgent) throws Exception {
		String httpReponse = null;
		GNSHttpConnection conn = new GNSHttpConnection();
		conn.setUrl(url);
		conn.setTimeout(timeout * 1000);
		conn.setRetryCount(5);
		if (userAgent != null) {
			conn.setUserAgent(userAgent);
		}
		conn.connect();

		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			httpReponse = conn.getResponseBody();
		} else {
			logger.debug_e(tag, "HTTP STATUS_CODE=" + conn.getResponseCode());
			throw new GNSException(GNSException.ERR_STATUS_CODE_IS_NOT_OK);
		}

		return httpReponse;
	}
}
