package ru.wm.biblecenter.model.account;

/**
 * How mailings are sent: plain text, formatted HTML, or a link to a page.
 */
public enum DeliveryFormat {
	PLAIN_TEXT, // текст
	HTML, // текст с форматированием
	HTML_ATTACHMENT // ссылка на страницу 
}
