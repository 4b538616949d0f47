package app.crash.report;

/**
 * Sends queued crash reports; its continuation deletes each sent report's file.
 */
public final class ReportSender {
}
