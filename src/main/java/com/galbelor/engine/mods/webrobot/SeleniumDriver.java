/*
 * Wraps a Firefox WebDriver in a small command interpreter driven by name strings. processCommand
 * compares the command against the static name fields and runs the first matching branch. The
 * getElementBy* commands store one element in currentElement, and typeText, submit and click then
 * act on that element, so a find must run before any of them. generatePageSource keeps the page
 * HTML for getPageSource, and quit closes the browser.
 */
package com.galbelor.engine.mods.webrobot;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.firefox.FirefoxDriver;

public class SeleniumDriver {

	/**
	 * This initializer starts a Firefox browser whenever a SeleniumDriver is constructed; the
	 * instance owns that browser until quit is called.
	 */
	private WebDriver driver = new FirefoxDriver();
	
	private List<WebElement> elementList;
	/**
	 * Each successful find replaces this element; it stays null until the first find, so typeText,
	 * submit or click before any find would throw NullPointerException.
	 */
	private WebElement currentElement;
	
	private int exitCode;
	private String pageSource;
	
	
	public static String openURL = "openURL";
	public static String getElementByName = "getElementByName";
	public static String getElementById = "getElementById";
	public static String getElementByTagName = "getElementByTagName";
	public static String getElementByLinkText = "getElementByLinkText";
	public static String getElementByPartialLinkText = "getElementByPartialLinkText";
	public static String getElementByClassName = "getElementByClassName";
	public static String getElementByCssSelector = "getElementByCssSelector";
	public static String getElementByXPath = "getElementByXPath";
	public static String getAllElements = "getAllElements";
	public static String getElementsByTagName = "getElementsByTagName";
	public static String typeText = "typeText";
	public static String submit = "submit";
	public static String click = "click";
	public static String generatePageSource = "generatePageSource";
	
	
	
	
	/**
	 * Holds twelve of the command names: openURL, the eight single-element finds, typeText, submit
	 * and click.
	 */
	public static Object[] commands = {openURL, getElementByName, getElementById, getElementByTagName, getElementByLinkText,
										getElementByPartialLinkText, getElementByClassName, getElementByCssSelector, getElementByXPath,
										typeText, submit, click };
	
	
	public void quit(){
		this.driver.quit();
	}
	
	
	/**
	 * Calls equals on command, so a null command throws NullPointerException, and a name that
	 * matches no branch does nothing. findElement throws when no element matches, leaving
	 * currentElement unchanged.
	 */
	public void processCommand(String command, String target, String value){
		
		
		if (command.equals(openURL))
			this.driver.get(target);
		else if (command.equals(getElementByName))
			currentElement=this.driver.findElement(By.name(target));
		else if (command.equals(getElementById))
			currentElement=this.driver.findElement(By.id(target));
		else if (command.equals(getElementByTagName))
			currentElement=this.driver.findElement(By.tagName(target));
		else if (command.equals(getElementByLinkText))
			currentElement=this.driver.findElement(By.linkText(target));
		else if (command.equals(getElementByPartialLinkText))
			currentElement=this.driver.findElement(By.partialLinkText(target));
		else if (command.equals(getElementByClassName))
			currentElement=this.driver.findElement(By.className(target));
		else if (command.equals(getElementByCssSelector))
			currentElement=this.driver.findElement(By.cssSelector(target));
		else if (command.equals(getElementByXPath))
			currentElement=this.driver.findElement(By.xpath(target));
		
		else if (command.equals(typeText))
			currentElement.sendKeys(value);
		
		else if (command.equals(submit))
			currentElement.submit();
		
		else if (command.equals(click))
			currentElement.click();

		
		// get the source of the HTML page
		else if (command.equals(generatePageSource))
			this.setPageSource(this.driver.getPageSource());
		
		
		else if (command.equals(getAllElements)){
			// Starts from the input elements and appends the matches for the remaining tag names,
			// so the same list grows in that order.
			elementList = this.driver.findElements(By.tagName("input"));
			this.elementList.addAll(this.driver.findElements(By.tagName("a")));
			this.elementList.addAll(this.driver.findElements(By.tagName("href")));
			this.elementList.addAll(this.driver.findElements(By.tagName("menu")));
			this.elementList.addAll(this.driver.findElements(By.tagName("href")));
			
			// Prints the total count, then one line per element with its tag, text, name and id;
			// getAttribute returns null for a missing attribute, which prints as "null".
			System.out.println(elementList.size());
			
			for (int i=0; i<this.elementList.size(); i++){
				WebElement element=this.elementList.get(i);
				String tagname= element.getTagName();
				String text=element.getText();
				String name=element.getAttribute("name");
				String id=element.getAttribute("id");
				System.out.println(tagname + "  -   " +  text + "  -   " + name + "  -   " + id);
			}
			
		}
		
	}
	
	
	/**
	 * Defaults to 0, and nothing in this class changes it except setExitCode.
	 */
	public int getExitCode() {
		return exitCode;
	}
	public void setExitCode(int exitCode) {
		this.exitCode = exitCode;
	}
	public String getPageSource() {
		return pageSource;
	}
	public void setPageSource(String pageSource) {
		this.pageSource = pageSource;
	}

}
