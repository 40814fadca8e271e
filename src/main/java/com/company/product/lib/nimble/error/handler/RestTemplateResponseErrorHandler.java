/*
 * Turns error responses from RestTemplate calls into exceptions: a 4xx first goes through a status
 * check that throws the API exception for 401 or 403, then falls back to Spring's default
 * handling, while every 5xx becomes a service-unavailable API exception.
 */
package com.company.product.lib.nimble.error.handler;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;

/**
 * The customized error handler for resttemplate client
 */
public class RestTemplateResponseErrorHandler extends DefaultResponseErrorHandler {

	@Override
	public void handleError(ClientHttpResponse httpResponse) throws IOException {

		HttpStatus statusCode = httpResponse.getStatusCode();
		if (statusCode.series() == HttpStatus.Series.CLIENT_ERROR) {
			handleClientError(statusCode);
			// Reached only for 4xx codes other than 401 and 403, because handleClientError throws
			// for those two.
			super.handleError(httpResponse);
		} else if (statusCode.series() == HttpStatus.Series.SERVER_ERROR) {
			// A 5xx never reaches the default handler, since handleServerError always throws
			// first.
			handleServerError();
		}
	}

	private void handleServerError() {
		throw new HpeNimbleApiException(HpeNimbleApiException.ExceptionType.SERVICE_UNAVAILABLE,
				"HPE Nimble server got a technical problem");

	}

	private void handleClientError(HttpStatus statusCode) {
		// A 401 maps to UNAUTHENTICATED and a 403 to UNAUTHORIZED. Every other 4xx is thrown by handleError
		// as Spring's HttpClientErrorException.
		if (statusCode == HttpStatus.UNAUTHORIZED) {
			throw new HpeNimbleApiException(HpeNimbleApiException.ExceptionType.UNAUTHENTICATED,
					"Cannot authenticate the login user");
		}
		if (statusCode == HttpStatus.FORBIDDEN) {
			throw new HpeNimbleApiException(HpeNimbleApiException.ExceptionType.UNAUTHORIZED,
					"The login user don't have permission");
		}
	}

}
