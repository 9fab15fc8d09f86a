/*
 * Runs one GnuPG operation chosen by a named profile and keeps the resulting exit code. The
 * constructor reads the profile's settings from the encryption-profiles properties file. It then
 * builds a single gpg command line for the chosen operation, operating system and passphrase
 * delivery method, and runs it through GnuPGBroker. The passphrase reaches gpg on standard input
 * (--passphrase-fd 0), either from a temporary file or through echo in a pipe. On Windows the
 * broker gets the command string directly; elsewhere the command is written to an owner-only
 * temporary script that the broker's shell runs. Broker output and error lines go to the console
 * and the task log file.
 */
package com.galbelor.engine.mods.encrypt.gpg;

import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

import static com.galbelor.engine.core.Paths.ENCRYPTION_PROFILES_FILEPATH;
import static com.galbelor.engine.core.Paths.TEMP_FOLDER;
import static com.galbelor.engine.core.Paths.line;
import static com.galbelor.engine.utils.Log.debug;
import static com.galbelor.engine.utils.Log.log;
import static com.galbelor.engine.utils.Log.out;
import static com.galbelor.engine.utils.UtilityMethods.loadProperties;

/**
 * Each instance does all of its work in the constructor, so callers read exitCode once
 * construction returns. The value is gpg's exit code, or 1 for a local failure such as an output
 * file that cannot be deleted or a thrown exception.
 */
public class EncryptDecrypt {

    private String profile;
    private String startFile;
    private String endFile;
    /**
     * Selects the operation by exact string match against the branches in encryptDecrypt. A value
     * that matches none of them, including the empty default, leaves the command as the empty
     * string.
     */
    private String encryptionMethod;
    /**
     * Read only when encryptionMethod is "Sign", where it picks --sign, --clearsign or
     * --detach-sign. It defaults to "Sign (default)" when the profile has no entry.
     */
    private String signMethod;
    private String recipientIdentity;
    private String senderIdentity;
    /**
     * Holds the plain passphrase after any decoding. It is written to the passphrase file or
     * echoed into gpg, and it is masked in the debug copy of the command.
     */
    private String password;
    /**
     * Used only by "Password based encryption", as the value of --cipher-algo.
     */
    private String cipher;
    /**
     * Set from the broker's return value inside encryptDecrypt and again by the constructor from
     * that method's result.
     */
    int exitCode = 0;
    /**
     * Parsed with Boolean.valueOf, so only "true" (in any letter case) turns a flag on. The empty
     * default gives false.
     */
    boolean armor;
    boolean textmode;

    /**
     * Receives every response line alongside the console; see logResponseData.
     */
    File taskLogFile;


    /**
     * The order of steps matters: the profile fields must be loaded before encryptDecrypt reads
     * them. The operation then runs to completion before the constructor returns.
     */
    public EncryptDecrypt(String profile, String startFile, String endFile, File taskLogFile) {

        this.profile = profile;
        this.startFile = startFile;
        this.endFile = endFile;
        this.taskLogFile = taskLogFile;

        loadProfileData(this.profile);
        exitCode = encryptDecrypt();

    }


    /**
     * Each key is the profile name plus a suffix, so profile "backup" reads
     * "backup_encryptionMethod", "backup_password" and so on. An exception is only passed to
     * debug, so any fields not yet assigned keep their prior values.
     */
    private void loadProfileData(String profile) {
        try {
            Properties props = loadProperties(ENCRYPTION_PROFILES_FILEPATH, null);
            this.encryptionMethod = props.getProperty(profile + "_encryptionMethod", "");
            this.recipientIdentity = props.getProperty(profile + "_recipientIdentity", "");
            this.senderIdentity = props.getProperty(profile + "_senderIdentity", "");
            this.signMethod = props.getProperty(profile + "_signMethod", "Sign (default)");
            this.password = props.getProperty(profile + "_password", "");
            // A stored password that begins with "***" is treated as encoded and decoded. Any
            // other password is used exactly as stored.
            if(password.startsWith("***")) this.password = PasswordEncDec.decodePassword(password);
            this.armor = Boolean.valueOf(props.getProperty(profile + "_armor", ""));
            this.textmode = Boolean.valueOf(props.getProperty(profile + "_textmode", ""));
            // When the profile sets no cipher, symmetric encryption uses CAST5.
            this.cipher = props.getProperty(profile + "_cipherAlgorithm", "CAST5");
        } catch (Exception e) { debug(e); }
    }


    /**
     * Builds the gpg command from the loaded fields, runs it, logs the broker's replies and
     * returns the exit code. It returns 1 without running gpg if an existing output file cannot be
     * deleted, and 1 on any exception.
     */
    public int encryptDecrypt() {

        // A single timestamp names both the passphrase file and the script file for this run.
        long current = System.currentTimeMillis();

        // This file is only written when passwordMethod is "PASSPHRASE_FILE". In that case the
        // finally block deletes it whether the run succeeds or fails.
        File passFile = new File(TEMP_FOLDER, Long.toString(current));


        // Only the value "PASSPHRASE_FILE" is tested. Every other value sends the password through
        // echo in a pipe instead.
        String passwordMethod = GnuPGBroker.getPasswordMethod();
        String gpg = GnuPGBroker.getGpgPath();
        // Lowercased so that startsWith("windows") matches names such as "Windows 10".
        String os = System.getProperty("os.name").toLowerCase();

        try {

            File f =  new File(this.endFile);
            // Removes a leftover output file before gpg writes a new one. If the delete fails, the
            // error is logged and gpg never runs.
            if(f.exists() && !f.delete()) {
                logResponseData("ERROR: File exists and cannot be deleted/overwritten: "+endFile);
                return 1;
            }

            String command = "";

            String shellCommand = GnuPGBroker.getShellCommand();

            String passFilePath = passFile.getAbsolutePath();

            //if the Password Method is Passphrase File then write out the password to the file
            BufferedWriter bw;
            // The file must exist before the command runs, because both the Windows type pipe and
            // the Unix "<" redirect read it.
            if(passwordMethod.equals("PASSPHRASE_FILE")) {
                bw = new BufferedWriter(new FileWriter(passFile));
                bw.write(this.password);
                bw.close();
            }

            // Collects optional flags padded with spaces. For example, armor and textmode both
            // true give " --armor  --textmode ", and the extra spaces are harmless on a command
            // line.
            String arm = "";
            if(armor) arm = " --armor ";
            if(textmode) arm = arm + " --textmode ";

            //ENCRYPTION
            if(this.encryptionMethod.equals("Encrypt")) {
                // On Windows the recipient goes through processPath. Elsewhere it is wrapped in
                // single quotes, and the file paths are double-quoted and escaped.
                if(os.startsWith("windows")) {

                    command = gpg +" --batch "+arm+" --recipient "+processPath(this.recipientIdentity) +
                            " --output "+processPath(this.endFile)+
                            " --encrypt "+processPath(this.startFile);

                } else {

                   command = gpg +" --batch "+arm+" --recipient '"+this.recipientIdentity+"' " +
                            "--output "+processPath(this.endFile)+
                            " --encrypt "+processPath(this.startFile);

                }
            }

            //DECRYPTION
            if(this.encryptionMethod.equals("Decrypt")) {
                // With a passphrase file, Windows pipes "type file" into gpg, while Unix redirects
                // the file into gpg with "<". Both deliver the passphrase on descriptor 0, which
                // --passphrase-fd 0 reads.
                if(passwordMethod.equals("PASSPHRASE_FILE")) {
                    if(os.startsWith("windows")) {

                        command = shellCommand + " type " +  processPath(passFilePath) + " |" + gpg +
                                " --batch --passphrase-fd 0 "+arm+" --recipient "+processPath(this.recipientIdentity) +
                                " --output "+processPath(this.endFile)+
                                " --decrypt "+processPath(this.startFile);

                    } else {

                        command = gpg +
                                " --batch --passphrase-fd 0" +
                                " --recipient '" + this.recipientIdentity +
                                "' --output " + processPath(this.endFile) +
                                " --decrypt " + processPath(this.startFile) +" <"+passFilePath;

                    }
                } else {
                    if(os.startsWith("windows")) {
                        // On Windows the password is echoed into the pipe as it stands, after the
                        // broker's shell command.
                        command = shellCommand + " echo "+this.password+"|" + gpg +" --batch --passphrase-fd 0 "
                                +arm+" --recipient "+processPath(this.recipientIdentity)
                                +" --output "+processPath(this.endFile)
                                + " --decrypt "+processPath(this.startFile);
                    } else {
                        // Outside Windows the echoed password is single-quoted by shellQuote, so
                        // spaces and shell characters reach gpg unchanged.
                        command = "echo " + shellQuote(this.password) + " | " + gpg + " --batch --passphrase-fd 0 "
                                + " --recipient '" + this.recipientIdentity + "' --output " + processPath(this.endFile)
                                + " --decrypt " + processPath(this.startFile);

                    }
                }
            }



            //SIGN
            if(this.encryptionMethod.equals("Sign")) {
                if(passwordMethod.equals("PASSPHRASE_FILE")) {
                    // Exactly three signMethod strings are recognised. Any other value leaves the
                    // command empty for "Sign".
                    if(this.signMethod.equals("Sign (default)")) {
                        if(os.startsWith("windows")) {

                            command = shellCommand + " type " +  processPath(passFilePath) + " |" + gpg +
                                    " --batch --passphrase-fd 0 "+arm+" --local-user "+processPath(this.senderIdentity) +
                                    " --output "+processPath(this.endFile)+
                                    " --sign "+processPath(this.startFile);

                        } else {

                            command = gpg +
                                    " --batch --passphrase-fd 0 " +arm+
                                    " --local-user '" + this.senderIdentity +
                                    "' --output " + processPath(this.endFile) +
                                    " --sign " + processPath(this.startFile) +" <"+passFilePath;

                        }
                    }

                    // "Sign (clear text)" makes gpg produce a readable clearsigned document
                    // through --clearsign.
                    if(this.signMethod.equals("Sign (clear text)")) {
                        if(os.startsWith("windows")) {

                            command = shellCommand + " type " +  processPath(passFilePath) + " |" + gpg +
                                    " --batch --passphrase-fd 0 "+arm+" --local-user "+processPath(this.senderIdentity) +
                                    " --output "+processPath(this.endFile)+
                                    " --clearsign "+processPath(this.startFile);

                        } else {

                            command = gpg +
                                    " --batch --passphrase-fd 0 " +arm+
                                    " --local-user '" + this.senderIdentity +
                                    "' --output " + processPath(this.endFile) +
                                    " --clearsign " + processPath(this.startFile) +" <"+passFilePath;

                        }
                    }


                    // "Sign (detached)" writes only the signature to endFile through
                    // --detach-sign, leaving startFile unchanged.
                    if(this.signMethod.equals("Sign (detached)")) {
                        if(os.startsWith("windows")) {

                            command = shellCommand + " type " +  processPath(passFilePath) + " |" + gpg +
                                    " --batch --passphrase-fd 0 "+arm+" --local-user "+processPath(this.senderIdentity) +
                                    " --output "+processPath(this.endFile)+
                                    " --detach-sign "+processPath(this.startFile);

                        } else {

                            command = gpg +
                                    " --batch --passphrase-fd 0 " +arm+
                                    " --local-user '" + this.senderIdentity +
                                    "' --output " + processPath(this.endFile) +
                                    " --detach-sign " + processPath(this.startFile) +" <"+passFilePath;

                        }
                    }



                } else {

                    // These are the echo-pipe counterparts of the three signing commands above.
                    if(this.signMethod.equals("Sign (default)")) {
                        if(os.startsWith("windows")) {
                            command = shellCommand + " echo "+this.password+"|" + gpg +" --batch --passphrase-fd 0 "
                                    +arm+" --local-user "+processPath(this.senderIdentity)+
                                    " --output "+processPath(this.endFile)+
                                    " --sign "+processPath(this.startFile);
                        } else {
                            command = "echo " + shellQuote(this.password) + " | " + gpg + " --batch --passphrase-fd 0 "
                                    + " --local-user '" + this.senderIdentity + "' --output " + processPath(this.endFile)
                                    + " --sign " + processPath(this.startFile);

                        }
                    }

                    if(this.signMethod.equals("Sign (clear text)")) {
                        if(os.startsWith("windows")) {
                            command = shellCommand + " echo "+this.password+"|" + gpg +" --batch --passphrase-fd 0 "
                                    +arm+" --local-user "+processPath(this.senderIdentity)+
                                    " --output "+processPath(this.endFile)+
                                    " --clearsign "+processPath(this.startFile);
                        } else {
                            command = "echo " + shellQuote(this.password) + " | " + gpg + " --batch --passphrase-fd 0 "
                                    + " --local-user '" + this.senderIdentity + "' --output " + processPath(this.endFile)
                                    + " --clearsign " + processPath(this.startFile);
                        }

                    }

                    if(this.signMethod.equals("Sign (detached)")) {
                        if(os.startsWith("windows")) {
                            command = shellCommand + " echo "+this.password+"|" + gpg +" --batch --passphrase-fd 0 "
                                    +arm+" --local-user "+processPath(this.senderIdentity)+
                                    " --output "+processPath(this.endFile)+
                                    " --detach-sign "+processPath(this.startFile);
                        } else {
                            command = "echo " + shellQuote(this.password) + " | " + gpg + " --batch --passphrase-fd 0 "
                                    + " --local-user '" + this.senderIdentity + "' --output " + processPath(this.endFile)
                                    + " --detach-sign " + processPath(this.startFile);
                        }
                    }



                }

            }

            //VERIFY
            if(this.encryptionMethod.equals("Verify")) {
                // Verify uses the same two passphrase routes and the same flag layout as the
                // signing commands, with --verify as the operation.
                if(passwordMethod.equals("PASSPHRASE_FILE")) {
                    if(os.startsWith("windows")) {

                        command = shellCommand + " type " +  processPath(passFilePath) + " |" + gpg +
                                " --batch --passphrase-fd 0 "+arm+" --local-user "+processPath(this.senderIdentity) +
                                " --output "+processPath(this.endFile)+
                                " --verify "+processPath(this.startFile);

                    } else {

                        command = gpg +
                                " --batch --passphrase-fd 0 " +arm+
                                " --local-user '" + this.senderIdentity +
                                "' --output " + processPath(this.endFile) +
                                " --verify " + processPath(this.startFile) +" <"+passFilePath;
                    }
                } else {
                    if(os.startsWith("windows")) {
                        command = shellCommand + " echo "+this.password+"|" + gpg +" --batch --passphrase-fd 0 "
                                +arm+" --local-user "+processPath(this.senderIdentity)+
                                " --output "+processPath(this.endFile)+
                                " --verify "+processPath(this.startFile);
                    } else {
                        command = "echo " + shellQuote(this.password) + " | " + gpg + " --batch --passphrase-fd 0 "
                                + " --local-user '" + this.senderIdentity + "' --output " + processPath(this.endFile)
                                + " --verify " + processPath(this.startFile);

                    }
                }
            }
            
            
            
            
            
            
            //ENCRYPT AND SIGN
            if(encryptionMethod.equals("Encrypt and Sign")) {
                // Passing --sign and --encrypt together produces one file signed with
                // senderIdentity and encrypted to recipientIdentity.
                if(passwordMethod.equals("PASSPHRASE_FILE")) {
                    if(os.startsWith("windows")) {
                        command = shellCommand + " type " +  processPath(passFilePath) + " |" + gpg +
                                " --batch --passphrase-fd 0 "+arm+" --local-user "+processPath(this.senderIdentity) +
                                " --recipient "+processPath(this.recipientIdentity)+
                                " --output "+processPath(this.endFile)+
                                " --sign --encrypt "+processPath(this.startFile);
                    } else {
                        command = gpg +" --batch --passphrase-fd 0 "+
                                arm+" --local-user '" + this.senderIdentity +
                                "' --recipient '" + this.recipientIdentity +
                                "' --output " + processPath(this.endFile) +
                                " --sign --encrypt " + processPath(this.startFile) +" <"+passFilePath;
                    }
                } else {
                    if(os.startsWith("windows")) {
                        command = shellCommand + " echo "+this.password+"|" + gpg +" --batch --passphrase-fd 0 "+arm+" --local-user "
                                +processPath(this.senderIdentity)+
                                " --recipient "+processPath(this.recipientIdentity)+
                                " --output "+processPath(this.endFile)+
                                " --sign --encrypt "+processPath(this.startFile);
                    } else {
                        command = "echo " + shellQuote(this.password) + " | " + gpg + " --batch --passphrase-fd 0 "
                                + arm+" --local-user '" + this.senderIdentity
                                + "' --recipient '" + this.recipientIdentity
                                + "' --output " + processPath(this.endFile)
                                + " --sign --encrypt " + processPath(this.startFile);
                    }
                }
            }

            //DECRYPT AND VERIFY
            if(encryptionMethod.equals("Decrypt and Verify")) {
                // Decrypt and Verify builds the same --decrypt command, with both the sender and
                // the recipient identities supplied.
                if(passwordMethod.equals("PASSPHRASE_FILE")) {
                    if(os.startsWith("windows")) {
                        command = shellCommand + " type " +  processPath(passFilePath) + " |" + gpg +
                                " --batch --passphrase-fd 0 "+arm+" --local-user "+processPath(this.senderIdentity) +
                                " --recipient "+processPath(this.recipientIdentity)+
                                " --output "+processPath(this.endFile)+
                                " --decrypt "+processPath(this.startFile);
                    } else {
                        command = gpg +" --batch --passphrase-fd 0 "+
                                arm+" --local-user '" + this.senderIdentity +
                                "' --recipient '" + this.recipientIdentity +
                                "' --output " + processPath(this.endFile) +
                                " --decrypt " + processPath(this.startFile) +" <"+passFilePath;
                    }
                } else {
                    if(os.startsWith("windows")) {
                        command = shellCommand + " echo "+this.password+"|" + gpg +" --batch --passphrase-fd 0 "+arm+" --local-user "
                                +processPath(this.senderIdentity)+
                                " --recipient "+processPath(this.recipientIdentity)+
                                " --output "+processPath(this.endFile)+
                                " --decrypt "+processPath(this.startFile);
                    } else {
                        command = "echo " + shellQuote(this.password) + " | " + gpg + " --batch --passphrase-fd 0 "
                                + arm+" --local-user '" + this.senderIdentity
                                + "' --recipient '" + this.recipientIdentity
                                + "' --output " + processPath(this.endFile)
                                + " --decrypt " + processPath(this.startFile);
                    }
                }
            }


            //PASSWORD BASED ENCRYPTION
            if(encryptionMethod.equals("Password based encryption")) {
                // Symmetric encryption takes no identities: the passphrase itself is the key, used
                // with the profile's cipher.
                if(passwordMethod.equals("PASSPHRASE_FILE")) {

                    if(os.startsWith("windows")) {
                        command = shellCommand + " type " +  processPath(passFilePath) + " |" + gpg +
                                " --batch --passphrase-fd 0 "+arm+
                                " --output "+processPath(this.endFile) +
                                " --symmetric --cipher-algo "+this.cipher+" "+
                                processPath(this.startFile);
                    } else {
                        command = gpg +" --batch --passphrase-fd 0 "+arm+
                                " --output "+processPath(this.endFile)+
                                " --symmetric --cipher-algo "+this.cipher+" "+
                                processPath(this.startFile)+" <"+passFilePath;
                    }
                } else {
                    if(os.startsWith("windows")) {
                        command = shellCommand + " echo "+this.password+"|" + gpg + " --batch --passphrase-fd 0 " +arm+
                                " --output "+processPath(this.endFile) +
                                " --symmetric --cipher-algo "+this.cipher+" "+
                                processPath(this.startFile);
                    } else {
                        command = "echo " + shellQuote(this.password) + " | " + gpg + " --batch --passphrase-fd 0 " +arm+
                                " --output " + processPath(this.endFile) +
                                " --symmetric --cipher-algo " + this.cipher + " " +
                                processPath(this.startFile);
                    }

                }
            }

            //PASSWORD BASED DECRYPTION
            if(encryptionMethod.equals("Password based decryption")) {
                // No cipher is passed here, and no identity is given.
                if(passwordMethod.equals("PASSPHRASE_FILE")) {
                    if(os.startsWith("windows")) {
                        command = shellCommand + " type " +  processPath(passFilePath) + " |" + gpg +
                                " --batch --passphrase-fd 0 "+arm+
                                " --output "+processPath(this.endFile) +
                                " --decrypt "+processPath(this.startFile);
                    } else {
                        command = gpg +" --batch --passphrase-fd 0 "+arm+
                                " --output "+processPath(this.endFile) +
                                " --decrypt "+processPath(this.startFile)+" <"+passFilePath;
                    }
                } else {
                    if(os.startsWith("windows")) {
                        command = shellCommand + " echo "+this.password+"|" + gpg + " --batch --passphrase-fd 0 " +arm+
                                " --output "+processPath(this.endFile) +
                                " --decrypt "+processPath(this.startFile);
                    } else {
                        command = "echo " + shellQuote(this.password) + " | " + gpg + " --batch --passphrase-fd 0 " +arm+
                                " --output " + processPath(this.endFile) +
                                " --decrypt " + processPath(this.startFile);
                    }

                }
            }


            // mask the passphrase before logging the command
            try {
                // The shell-quoted form is replaced first, so "it's" logged as 'it'\''s' collapses
                // to the single word "password". The raw password is replaced afterwards, which
                // covers the Windows and file forms. An exception here, such as a null password,
                // only skips this debug line.
                String commandoutput = command.replace(shellQuote(this.password), "password").replace(this.password, "password");
                log(debug, commandoutput);
            } catch (Exception e) { }

            // After command() returns, the broker exposes the collected output and error lines as
            // its replies and errors lists.
            GnuPGBroker broker = new GnuPGBroker();


            if(os.startsWith("windows")) {

                // Windows hands the whole string to the broker, with the timeout from
                // GnuPGBroker.getCommandTime().
                this.exitCode = broker.command(command, GnuPGBroker.getCommandTime());

            } else {

                // Outside Windows, writing the command into a script and running it through a
                // shell lets the pipes, quotes and "<" redirects be interpreted.
                File scriptFile = new File(TEMP_FOLDER, "gpgscript_"+Long.toString(current));
                scriptFile.createNewFile();
                // Clears read access for everyone, then grants it back to the owner alone.
                // Reversing these two calls would leave the owner without read access too.
                scriptFile.setReadable(false, false);
                scriptFile.setReadable(true, true);
                // Passing false opens the file for overwriting rather than appending.
                bw = new BufferedWriter(new FileWriter(scriptFile, false));

                bw.write(command);
                bw.close();

                // Fixed one-second pauses separate writing the script, changing its mode and
                // running it, adding two seconds to each non-Windows run.
                Thread.sleep(1000);
                // chmod 700 gives the owner read, write and execute rights and removes all access
                // for others. The exit code of chmod is not kept.
                broker.command("chmod 700 "+scriptFile.getAbsolutePath(), GnuPGBroker.getCommandTime());

                Thread.sleep(1000);

                // The shell's exit status for a script is that of its last command, which here is
                // the gpg invocation or the pipe ending in gpg. That status becomes exitCode.
                this.exitCode = broker.command(shellCommand + " " +scriptFile.getAbsolutePath(), GnuPGBroker.getCommandTime());
                // The script is deleted only on this normal path. An exception thrown earlier
                // leaves it in TEMP_FOLDER.
                scriptFile.delete();


            }


            // Output lines come first, then error lines, each followed by the platform line
            // separator.
            String reply ="";
            // Both lists are checked for null before they are read.
            if(broker.replies != null) {
                for(int i=0; i<broker.replies.size(); i++) {
                    reply = reply + broker.replies.get(i).toString() + line;
                    logResponseData(broker.replies.get(i).toString());
                }
            }

            if(broker.errors != null) {
                for(int i=0; i<broker.errors.size(); i++) {
                    reply = reply + broker.errors.get(i).toString() + line;
                    logResponseData(broker.errors.get(i).toString());
                }
            }

            // Every line has already been logged on its own, so on failure the full reply is
            // logged a second time as one block. On success the block goes only to the debug log.
            if(exitCode > 0 && reply.length() > 0) logResponseData(reply);
            else if(reply.length() > 0) log(Log.debug, reply);


            return exitCode;

        } catch (Exception e) {
            // The finally block below still runs after this return, so the passphrase file is
            // removed on failure as well.
            debug(e);
            return 1;
        } finally {
            //delete the password file
            if(passwordMethod.equals("PASSPHRASE_FILE")) passFile.delete();
        }
    }





    /**
     * A path in double quotes, as one argument. Outside Windows the command runs as a shell
     * script, so the characters that the shell reads inside double quotes are escaped.
     */
    private static String processPath(String path) {
        // On Windows, quoting is left to GnuPGBroker.processPath.
        if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
            return GnuPGBroker.processPath(path);
        // Wraps the path in double quotes and puts a backslash before each backslash, double
        // quote, dollar sign and backtick. For example, a"b$c becomes "a\"b\$c". In the
        // replacement string, the Java literal "\\\\$1" is the regex replacement \\$1, meaning a
        // literal backslash followed by the matched character.
        return "\"" + path.replaceAll("([\\\\\"$`])", "\\\\$1") + "\"";
    }

    /**
     * Single-quotes s for a POSIX shell. Each ' inside becomes '\'' (close the quote, add an
     * escaped quote, reopen), so it's becomes 'it'\''s'. A null s throws NullPointerException.
     */
    private static String shellQuote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }


    /**
     * Writes one message to the console and to the task log file. Any failure is only passed to
     * debug, so logging problems never change the operation's exit code.
     */
    private void logResponseData(String message) {

        try {

            log(out, message);

            log(taskLogFile, message);

        } catch (Exception e) { debug(e); }
    }




}
