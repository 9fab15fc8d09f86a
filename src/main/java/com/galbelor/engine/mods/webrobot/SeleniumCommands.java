/*
 * Declares a browser-automation command set as a single interface with no method bodies or
 * defaults, so any implementing class must supply every method. Nearly all inputs arrive as
 * Strings, including locators, coordinates, timeouts, speeds, key codes and option lists, so each
 * implementation parses its own text formats. Results come back as String, String[], Number or
 * boolean. Modifier and mouse keys are split into separate Down and Up methods, so callers holding
 * a key or button must pair each Down call with its Up call.
 */
package com.galbelor.engine.mods.webrobot;

public interface SeleniumCommands {
    public void setExtensionJs(String aExtensionJs);

    public void start();

    /**
     * start is overloaded for String and Object, and Java resolves a call of start(null) to the
     * String form because it is the more specific type.
     */
    public void start(String aNewBrowserString);

    public void start(Object aNewBrowserString);

    public void stop();

    public void showContextualBanner();

    public void showContextualBanner(String className, String message);

    public void click(String locator);

    public void doubleClick(String locator);

    public void contextMenu(String locator);

    /**
     * The coordinate pair is one String rather than two numbers, so its format is whatever the
     * implementation parses; the same applies to every method ending in At.
     */
    public void clickAt(String locator, String coordString);

    public void doubleClickAt(String locator, String coordString);

    public void contextMenuAt(String locator, String coordString);

    public void fireEvent(String locator, String eventName);

    public void focus(String locator);

    public void keyPress(String locator, String keySequence);

    /**
     * Each modifier key gets its own Down/Up pair of methods with no arguments, so no element
     * locator is involved.
     */
    public void shiftKeyDown();

    public void shiftKeyUp();

    public void metaKeyDown();

    public void metaKeyUp();

    public void altKeyDown();

    public void altKeyUp();

    public void controlKeyDown();

    public void controlKeyUp();

    public void keyDown(String locator, String keySequence);

    public void keyUp(String locator, String keySequence);

    public void mouseOver(String locator);

    public void mouseOut(String locator);

    public void mouseDown(String locator);

    public void mouseDownRight(String locator);

    public void mouseDownAt(String locator, String coordString);

    public void mouseDownRightAt(String locator, String coordString);

    public void mouseUp(String locator);

    public void mouseUpRight(String locator);

    public void mouseUpAt(String locator, String coordString);

    public void mouseUpRightAt(String locator, String coordString);

    public void mouseMove(String locator);

    public void mouseMoveAt(String locator, String coordString);

    public void type(String locator, String value);

    public void typeKeys(String locator, String value);

    /**
     * The speed is set as a String but getSpeed also returns a String, so a value read back can be
     * passed in again unchanged.
     */
    public void setSpeed(String value);

    public String getSpeed();

    public String getLog();

    public void check(String locator);

    public void uncheck(String locator);

    public void select(String selectLocator, String optionLocator);

    public void addSelection(String locator, String optionLocator);

    public void removeSelection(String locator, String optionLocator);

    public void removeAllSelections(String locator);

    public void submit(String formLocator);

    /**
     * open has two overloads; the extra ignoreResponseCode argument is also text, not a boolean.
     */
    public void open(String url, String ignoreResponseCode);

    public void open(String url);

    public void openWindow(String url, String windowID);

    public void selectWindow(String windowID);

    public void selectPopUp(String windowID);

    public void deselectPopUp();

    public void selectFrame(String locator);

    /**
     * These two methods take the current frame or window description and a target expression and
     * return a plain yes/no match result.
     */
    public boolean getWhetherThisFrameMatchFrameExpression(
            String currentFrameString, String target);

    public boolean getWhetherThisWindowMatchWindowExpression(
            String currentWindowString, String target);

    /**
     * Timeouts are passed as Strings here and in setTimeout, waitForCondition, waitForPageToLoad
     * and waitForFrameToLoad, so each implementation converts them to numbers itself.
     */
    public void waitForPopUp(String windowID, String timeout);

    public void chooseCancelOnNextConfirmation();

    public void chooseOkOnNextConfirmation();

    public void answerOnNextPrompt(String answer);

    public void goBack();

    public void refresh();

    public void close();

    public boolean isAlertPresent();

    public boolean isPromptPresent();

    public boolean isConfirmationPresent();

    public String getAlert();

    public String getConfirmation();

    public String getPrompt();

    public String getLocation();

    public String getTitle();

    public String getBodyText();

    public String getValue(String locator);

    public String getText(String locator);

    public void highlight(String locator);

    public String getEval(String script);

    public boolean isChecked(String locator);

    public String getTable(String tableCellAddress);

    /**
     * Selection queries come in pairs: the plural form returns a String[] and the singular form
     * returns one String, and indexes are returned as text rather than ints.
     */
    public String[] getSelectedLabels(String selectLocator);

    public String getSelectedLabel(String selectLocator);

    public String[] getSelectedValues(String selectLocator);

    public String getSelectedValue(String selectLocator);

    public String[] getSelectedIndexes(String selectLocator);

    public String getSelectedIndex(String selectLocator);

    public String[] getSelectedIds(String selectLocator);

    public String getSelectedId(String selectLocator);

    public boolean isSomethingSelected(String selectLocator);

    public String[] getSelectOptions(String selectLocator);

    public String getAttribute(String attributeLocator);

    public boolean isTextPresent(String pattern);

    public boolean isElementPresent(String locator);

    public boolean isVisible(String locator);

    public boolean isEditable(String locator);

    public String[] getAllButtons();

    public String[] getAllLinks();

    public String[] getAllFields();

    public String[] getAttributeFromAllWindows(String attributeName);

    /**
     * dragdrop and dragAndDrop have identical signatures, so an implementation has to define both.
     */
    public void dragdrop(String locator, String movementsString);

    public void setMouseSpeed(String pixels);

    /**
     * The getter returns a Number while setMouseSpeed takes a String, so a value read back must be
     * converted to text before it is set again.
     */
    public Number getMouseSpeed();

    public void dragAndDrop(String locator, String movementsString);

    public void dragAndDropToObject(String locatorOfObjectToBeDragged,
            String locatorOfDragDestinationObject);

    public void windowFocus();

    public void windowMaximize();

    public String[] getAllWindowIds();

    public String[] getAllWindowNames();

    public String[] getAllWindowTitles();

    public String getHtmlSource();

    public void setCursorPosition(String locator, String position);

    /**
     * Positions, sizes, indexes and counts in this group come back as Number, so callers choose
     * intValue or doubleValue themselves.
     */
    public Number getElementIndex(String locator);

    public boolean isOrdered(String locator1, String locator2);

    public Number getElementPositionLeft(String locator);

    public Number getElementPositionTop(String locator);

    public Number getElementWidth(String locator);

    public Number getElementHeight(String locator);

    public Number getCursorPosition(String locator);

    public String getExpression(String expression);

    public Number getXpathCount(String xpath);

    public Number getCssCount(String css);

    public void assignId(String locator, String identifier);

    public void allowNativeXpath(String allow);

    public void ignoreAttributesWithoutValue(String ignore);

    public void waitForCondition(String script, String timeout);

    public void setTimeout(String timeout);

    public void waitForPageToLoad(String timeout);

    public void waitForFrameToLoad(String frameAddress, String timeout);

    public String getCookie();

    public String getCookieByName(String name);

    public boolean isCookiePresent(String name);

    public void createCookie(String nameValuePair, String optionsString);

    public void deleteCookie(String name, String optionsString);

    public void deleteAllVisibleCookies();

    public void setBrowserLogLevel(String logLevel);

    public void runScript(String script);

    public void addLocationStrategy(String strategyName,
            String functionDefinition);

    public void captureEntirePageScreenshot(String filename, String kwargs);

    public void rollup(String rollupName, String kwargs);

    public void addScript(String scriptContent, String scriptTagId);

    public void removeScript(String scriptTagId);

    public void useXpathLibrary(String libraryName);

    public void setContext(String context);

    public void attachFile(String fieldLocator, String fileLocator);

    public void captureScreenshot(String filename);

    /**
     * The ToString variants return the capture as a String instead of taking a filename to write
     * to.
     */
    public String captureScreenshotToString();

    public String captureNetworkTraffic(String type);

    public void addCustomRequestHeader(String key, String value);

    public String captureEntirePageScreenshotToString(String kwargs);

    public void shutDownSeleniumServer();

    public String retrieveLastRemoteControlLogs();

    /**
     * The native key methods take the key code as a String rather than an int.
     */
    public void keyDownNative(String keycode);

    public void keyUpNative(String keycode);

    public void keyPressNative(String keycode);
}
