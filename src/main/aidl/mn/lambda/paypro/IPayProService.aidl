package mn.lambda.paypro;

import mn.lambda.paypro.IPayProListener;

interface IPayProService {
    void run(int timeout, String action, String payload, IPayProListener listener);
}
