package jp.co.evrerio.sleep.pokemedi.net;

/**
 * カスタムHTTP通信エラークラスです。
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 when only a wrapped exception is given. ex stays null when only a status code is
	 * given.
	 */
	private int httpResCode = 0;
	private Exception ex = null;

	/**
	 * HTTP通信時のステータスコードのみの例外
	 *
	 * @param httpResCode
	 */
	public HttpException(int httpResCode) {
		this.httpResCode = httpResCode;
	}

	/**
	 * HTTP通信以外の例外の場合はこのコンストラクタを使用する
	 *
	 * @param ex
	 */
	public HttpException(Exception ex) {
		this.ex = ex;
	}

	/**
	 * HTTP通信時の例外
	 *
	 * @param ex
	 * @param httpResCode
	 */
	public HttpException(Exception ex, int httpResCode) {
		this.ex = ex;
		this.httpResCode = httpResCode;
	}

	/**
	 * HTTPレスポンスのステータスコードを取得する
	 *
	 * @return ステータスコード
	 */
	public int getHttpResCode() {
		return this.httpResCode;
	}

	/**
	 * 例外そのものを返す
	 *
	 * @return 例外
	 */
	public Exception getEx() {
		return this.ex;
	}

}
